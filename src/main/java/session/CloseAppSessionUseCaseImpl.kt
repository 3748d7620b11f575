package session

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ut.eld.shared.Pref
import com.ut.eld.view.Loggable
import sessiondata.SessionDataUseCase

/**
 * The server no longer accepts the session, so it is dropped here, and the open screens get the
 * "action_fcm" logout broadcast: AbsActivity then invalidates the app and opens the login screen.
 * Runs on the network thread of the response that said so; a second call finds no session and
 * does nothing.
 */
class CloseAppSessionUseCaseImpl(
    context: Context,
    private val sessionDataUseCase: SessionDataUseCase
) : CloseAppSessionUseCase, Loggable {

    private val appContext: Context = context.applicationContext ?: context

    @Synchronized
    override fun invoke() {
        if (!sessionDataUseCase.hasSession()) {
            log("no session to close")
            return
        }
        logToFile("[SESSION] closing app session ${sessionDataUseCase.getSessionId()} of driver ${sessionDataUseCase.getUserId()}")
        // Only the session id goes here; the driver's data is left for the screens' invalidate.
        Pref.saveSessionId("")
        LocalBroadcastManager.getInstance(appContext)
            .sendBroadcast(Intent(ACTION_LOGOUT).putExtra(EXTRA_LOGOUT, true))
    }

    private companion object {
        const val ACTION_LOGOUT = "action_fcm"
        const val EXTRA_LOGOUT = "logout"
    }
}
