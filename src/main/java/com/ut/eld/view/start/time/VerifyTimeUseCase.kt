package com.ut.eld.view.start.time

import com.ut.eld.shared.time.TimeChecker

/** Compares the ELD clock with GPS time. */
interface VerifyTimeUseCase {

    fun verify(): Result

    /** False only when a GPS time is known and differs by [MAX_DIFF_MS] or more. */
    fun isTimeValid(): Boolean = verify() !is Result.Invalid

    sealed class Result {
        data class Valid(val diffMs: Long) : Result()
        data class Invalid(val diffMs: Long) : Result()

        /** No GPS fix to compare with. */
        object Unknown : Result()
    }

    companion object {
        /** Seven minutes, as TimeChecker.ALLOWED_TIME_DIFF. */
        const val MAX_DIFF_MS = TimeChecker.ALLOWED_TIME_DIFF * 60 * 1000L
    }
}
