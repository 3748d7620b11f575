package com.ut.eld.services

import com.ut.eld.App
import com.ut.eld.api.model.Status
import com.ut.eld.shared.Logger

/**
 * Decides whether a server answer ends the driver's session, and when it does closes the app
 * session (which tells the open screens to go to the login screen).
 */
object LogoutHelper {

    /**
     * True when [status] says the session is gone (see [Status.isLogOut]); the caller then drops
     * the answer, as the logout is already under way.
     */
    @JvmStatic
    fun shouldLogout(status: Status?): Boolean {
        if (status == null || !status.isLogOut) {
            return false
        }
        Logger.logToFileNew("LogoutHelper", "logout on status ${status.code}: ${status.message}")
        App.getInstance()?.closeAppSessionUseCase?.invoke()
        return true
    }
}
