/*
 * Filters a driver's stored highlight for the profile screen. Each value from the highlights
 * repository passes through only when it has errors and the day has HOS totals or duty events;
 * otherwise null is emitted. The checks run on the IO dispatcher.
 */
package highlights

import app.event.EventRepository
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.chat.core.room.HosDao
import com.ut.eld.view.tab.profile.HighlightsRepository
import highlight.Highlight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import org.joda.time.LocalDate

class ProfileHighlightsUseCaseImpl(
    private val highlightsRepository: HighlightsRepository,
    private val hosDao: HosDao,
    private val eventRepository: EventRepository,
) : ProfileHighlightsUseCase {

    override fun observeHighlight(driverId: Long, dateKey: String): Flow<Highlight?> =
        highlightsRepository.observeForDate(driverId, dateKey)
            .map { highlight -> highlight?.takeIf { it.hasErrors && wasWorked(driverId, dateKey) } }
            .flowOn(Dispatchers.IO)

    private fun wasWorked(driverId: Long, dateKey: String): Boolean {
        if (hosDao.loadForDateKey(driverId, dateKey) != null) return true
        // The day spans home-terminal midnight to the next midnight, end exclusive, in UTC millis.
        val start = LocalDate.parse(dateKey).toDateTimeAtStartOfDay(DateTimeUtil.getHomeTerminalTimeZone())
        return eventRepository.listInRange(start.millis until start.plusDays(1).millis).isNotEmpty()
    }
}
