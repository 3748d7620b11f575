package com.ut.eld

import android.content.Context
import com.ut.eld.shared.UrlHelper
import com.ut.eld.view.chat.core.network.RetrofitModule

/**
 * Keeps the server URL in its own preferences file, so clearing the app's settings on logout
 * leaves the chosen server in place. Without a saved URL it is [UrlHelper.BASE_URL_GPSTAB].
 *
 * To point the app at another server before it starts, write the base URL under [KEY_URL] in
 * the [PREFS_NAME] preferences.
 */
class ApiUrlUseCaseImpl(context: Context) : ApiUrlUseCase {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override var url: String
        get() = prefs.getString(KEY_URL, null)?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
            ?: UrlHelper.BASE_URL_GPSTAB
        set(value) {
            prefs.edit().putString(KEY_URL, value.trim().trimEnd('/')).apply()
            // The apis built for the old server are dropped.
            RetrofitModule.invalidateChat()
        }

    companion object {
        const val PREFS_NAME = "api_url"
        const val KEY_URL = "base_url"
    }
}
