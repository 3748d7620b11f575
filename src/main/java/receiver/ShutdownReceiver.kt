package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ut.eld.App
import com.ut.eld.shared.Logger

/**
 * The device is shutting down: the ELD stops here, so the connection history gets its Disabled
 * span from now instead of from whenever the process is next seen.
 */
class ShutdownReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_SHUTDOWN) return
        Logger.logToFileNew(TAG, "[SHUTDOWN] device is shutting down")
        val result = goAsync()
        Thread {
            try {
                App.getInstance()?.eldStateManager?.stop()
            } catch (t: Throwable) {
                Logger.e(TAG, "[SHUTDOWN] stop failed", t)
            } finally {
                result.finish()
            }
        }.start()
    }

    private companion object {
        const val TAG = "ShutdownReceiver"
    }
}
