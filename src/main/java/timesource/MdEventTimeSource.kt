package timesource

import app.event.EventRepository
import malfunction.RecordLogger
import org.joda.time.DateTime
import time.TimeNowUseCase

/**
 * The time md events are recorded with. It never goes back before the previous md check, so a
 * clock set backwards cannot reorder logged and cleared events.
 */
class MdEventTimeSource(
    private val eldEventsRepository: EventRepository,
    private val timeUseCase: TimeNowUseCase,
    private val recordSink: RecordLogger,
) {
    @Volatile
    private var last: Long = 0L

    @Synchronized
    fun now(): DateTime {
        val now = timeUseCase.now()
        return if (now.millis < last) DateTime(last, now.zone) else now.also { last = it.millis }
    }
}
