package timesource

import malfunction.EldDataUseCase
import malfunction.RecordLogger
import org.joda.time.DateTime
import time.TimeNowUseCase

/**
 * The time an ELD event is recorded with: the ELD clock (server-corrected UTC) cut to whole
 * seconds, as event records carry no milliseconds.
 */
class EldTimeSource(
    private val timeUseCase: TimeNowUseCase,
    private val eldDataUseCase: EldDataUseCase,
    private val recordSink: RecordLogger,
) {
    fun now(): DateTime = timeUseCase.now().withMillisOfSecond(0)

    /** A requested event time, never later than now. */
    fun eventTime(requested: DateTime?): DateTime {
        val now = now()
        return if (requested == null || requested.isAfter(now)) now else requested.withMillisOfSecond(0)
    }
}
