/*
 * Compares the ELD clock with GPS time carried forward to now. It returns Unknown when there is no
 * fix, and Invalid when the two differ by at least MAX_DIFF_MS in either direction. Only the
 * Invalid case is written to the log file.
 */
package com.ut.eld.view.start.time

import com.ut.eld.view.Loggable
import time.TimeNowUseCase
import kotlin.math.abs

class VerifyTimeUseCaseImpl(
    private val timeRepository: TimeRepository,
    private val timeUseCase: TimeNowUseCase
) : VerifyTimeUseCase, Loggable {

    override fun verify(): VerifyTimeUseCase.Result {
        val gpsNow = timeRepository.gpsTimeNow() ?: return VerifyTimeUseCase.Result.Unknown
        val eldNow = timeUseCase.now()
        val diff = abs(eldNow.millis - gpsNow.millis)
        // A difference of exactly MAX_DIFF_MS already counts as invalid.
        return if (diff >= VerifyTimeUseCase.MAX_DIFF_MS) {
            logToFile("[TIME_CHECK] ELD time $eldNow, GPS time $gpsNow, diff $diff ms: invalid")
            VerifyTimeUseCase.Result.Invalid(diff)
        } else {
            VerifyTimeUseCase.Result.Valid(diff)
        }
    }
}
