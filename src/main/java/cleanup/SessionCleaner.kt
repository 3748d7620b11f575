package cleanup

import android.app.NotificationManager
import android.content.Context
import androidx.work.WorkManager
import com.ut.eld.shared.EldFileManager
import com.ut.eld.shared.Logger

/**
 * What a logout leaves outside the stores App.invalidate resets itself: the app's notifications,
 * queued background work (downloads) and the temporary documents of the session.
 */
object SessionCleaner {

    private const val TAG = "SessionCleaner"

    @JvmStatic
    fun clear(context: Context) {
        val appContext = context.applicationContext ?: context
        runCatching {
            (appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
        }.onFailure { Logger.e(TAG, "notifications", it) }
        // WorkManager is set up on first use; a process that never used it has nothing to cancel.
        runCatching { WorkManager.getInstance(appContext).cancelAllWork() }
            .onFailure { Logger.w(TAG, "work: ${it.message}") }
        runCatching {
            EldFileManager.documentsTempDir?.listFiles()?.forEach { it.deleteRecursively() }
        }.onFailure { Logger.e(TAG, "temp documents", it) }
        Logger.logToFileNew(TAG, "session cleared")
    }
}
