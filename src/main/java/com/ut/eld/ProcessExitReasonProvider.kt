package com.ut.eld

/** Why earlier runs of this app's process ended, as Android recorded it (API 30+). */
interface ProcessExitReasonProvider {
    /** Newest first; empty before Android 11. Read once per process, then the same list. */
    fun getExitReasons(): List<ProcessExitReason>

    fun lastExitReason(): ProcessExitReason? = getExitReasons().firstOrNull()
}

/**
 * [reason] is one of android.app.ApplicationExitInfo.REASON_*; [timestamp] is the exit's wall
 * clock time in milliseconds.
 */
data class ProcessExitReason(
    val reason: Int,
    val status: Int,
    val timestamp: Long,
    val description: String
)
