/*
 * Reads the system's record of why recent runs of this app's process ended, and logs each entry to
 * file. The lazy property makes the first getExitReasons call run the query, and later calls
 * return the same list. Below Android 11, without an ActivityManager, or when the query throws,
 * the list is empty.
 */
package com.ut.eld

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.ut.eld.view.Loggable

class ProcessExitReasonProviderImpl(context: Context) : ProcessExitReasonProvider, Loggable {

    /**
     * The application context keeps no activity alive; if it is null, the given context is used.
     */
    private val appContext: Context = context.applicationContext ?: context

    private val reasons: List<ProcessExitReason> by lazy { readReasons() }

    override fun getExitReasons(): List<ProcessExitReason> = reasons

    private fun readReasons(): List<ProcessExitReason> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return emptyList()
        val manager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return emptyList()
        val list = runCatching {
            // A pid of 0 asks for every process of the package, at most MAX_REASONS entries. They
            // are sorted by timestamp so that lastExitReason gets the newest.
            manager.getHistoricalProcessExitReasons(appContext.packageName, 0, MAX_REASONS)
                .map { ProcessExitReason(it.reason, it.status, it.timestamp, it.description ?: "") }
                .sortedByDescending { it.timestamp }
        }.onFailure { logError("getHistoricalProcessExitReasons", it) }.getOrDefault(emptyList())
        // This happens once per instance, because the lazy property caches the list.
        list.forEach { logToFile("[EXIT_REASON] $it") }
        return list
    }

    private companion object {
        const val MAX_REASONS = 10
    }
}
