/*
 * Sums how long the events overlap the last 24 hours and the last 7 days. It logs the diagnostic
 * at 30 minutes or more within the day, and otherwise clears it at 15 minutes or less within the
 * week.
 */
package unidentifiedmd

import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.md.model.MdEventCode
import malfunction.RecordLogger
import time.TimeNowUseCase

class UnidentifiedMdEventUseCaseImpl(
    private val recordSink: RecordLogger,
    private val timeUseCase: TimeNowUseCase,
) : UnidentifiedMdEventUseCase {

    override fun update(events: List<UnidentifiedDrivingEvent>) {
        val now = timeUseCase.now()
        val day = durationWithin(events, now.minusHours(24).millis, now.millis)
        val week = durationWithin(events, now.minusDays(7).millis, now.millis)
        // Logging wins when both limits are met; between the limits nothing is recorded.
        when {
            day >= LOG_LIMIT_MS -> recordSink.log(MdEventCode.UnidentifiedDrivingRecordsDiagnostic, now)
            week <= CLEAR_LIMIT_MS -> recordSink.clear(MdEventCode.UnidentifiedDrivingRecordsDiagnostic, now)
        }
    }

    private fun durationWithin(events: List<UnidentifiedDrivingEvent>, from: Long, to: Long): Long =
        events.filter { it.startTime > 0 }.sumOf {
            // An event with no end (endTime 0 or less) runs until now, so one that started 40
            // minutes ago counts 40 minutes.
            val end = (if (it.endTime > 0) it.endTime else to).coerceAtMost(to)
            (end - it.startTime.coerceAtLeast(from)).coerceAtLeast(0L)
        }

    companion object {
        private const val LOG_LIMIT_MS = 30 * 60 * 1000L
        private const val CLEAR_LIMIT_MS = 15 * 60 * 1000L
    }
}
