package highlights

import app.event.EventRepository
import app.event.model.DutyEvent
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.chat.core.room.EldDatabase
import org.joda.time.LocalDate
import java.util.concurrent.Callable

/**
 * The current driver's duty events by day key (yyyy-MM-dd, home terminal zone), for the
 * certification and profile checks. Blocking; run off the main thread.
 */
class EventDataSource(
    private val database: EldDatabase,
    private val eventRepository: EventRepository,
) {
    /** The day as UTC millis, start inclusive, end exclusive. */
    fun dayRange(dateKey: String): LongRange {
        val start = LocalDate.parse(dateKey).toDateTimeAtStartOfDay(DateTimeUtil.getHomeTerminalTimeZone())
        return start.millis until start.plusDays(1).millis
    }

    /** The duty status events of the day, oldest first. */
    fun eventsOfDay(dateKey: String): List<DutyEvent> =
        eventRepository.listInRange(dayRange(dateKey)).sortedBy { it.time.millis }

    fun hasEvents(dateKey: String): Boolean = eventsOfDay(dateKey).isNotEmpty()

    /** Runs [block] as one database transaction, so its reads and writes are seen together. */
    fun <T> inTransaction(block: () -> T): T = database.runInTransaction(Callable { block() })
}
