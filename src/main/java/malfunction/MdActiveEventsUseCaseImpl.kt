/*
 * Derives the active malfunction and diagnostic codes from the session driver's MD events.
 * activeCodes queries once. observeActiveCodes switches to the new driver's event stream whenever
 * the driver id changes and emits only when the list differs. In active, events are grouped by
 * code; a code is active when its newest event is a start type, events with no mapped code are
 * dropped, and codes come out in enum order.
 */
package malfunction

import app.events.repository.EventLocalDataSource
import app.md.MdEventCodeMapper
import com.ut.eld.md.model.MdEventCode
import event.EventEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import sessiondata.SessionDataUseCase

class MdActiveEventsUseCaseImpl(
    private val sessionDataUseCase: SessionDataUseCase,
    private val eventLocalDataSource: EventLocalDataSource,
) : MdActiveEventsUseCase {

    override fun activeCodes(): List<MdEventCode> =
        active(eventLocalDataSource.findAllByDriverId(sessionDataUseCase.driverId(), *MdEventCodeMapper.allTypes()))

    override fun observeActiveCodes(): Flow<List<MdEventCode>> =
        sessionDataUseCase.observeDriverId().flatMapLatest { driverId ->
            eventLocalDataSource.observe(driverId, *MdEventCodeMapper.allTypes()).map { active(it) }
        }.distinctUntilChanged()

    /** Events come oldest first; a code is active when its latest event is the logged one. */
    private fun active(events: List<EventEntity>): List<MdEventCode> =
        events.groupBy { MdEventCodeMapper.codeOf(it.type) }
            .mapNotNull { (code, list) ->
                code?.takeIf { MdEventCodeMapper.isStart(list.maxByOrNull { it.timestamp }!!.type) }
            }
            .sortedBy { it.ordinal }
}
