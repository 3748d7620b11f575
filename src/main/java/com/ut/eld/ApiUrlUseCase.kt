package com.ut.eld

/**
 * The server the app talks to, as a base URL such as "https://app.fleet-main.example" (no
 * trailing slash, no path). UrlHelper derives every API URL from it.
 */
interface ApiUrlUseCase {
    var url: String
}
