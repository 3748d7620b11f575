package com.ut.eld.view.inspection.module

/** How the server sends the output file to FMCSA; the request names it. */
enum class SendViaType {
    Email,
    WebService,
}
