package eventsusecase

import app.event.EventRepository
import app.event.model.DutyEvent
import app.event.model.DutyEventHelper
import duty.DutyStatus
import kotlinx.coroutines.flow.Flow

/** The current driver's duty status, read from the recorded events. */
class EldEventsStatusProvider(private val eventRepository: EventRepository) {

    /** The last recorded duty status, Undefined before the first one. */
    fun currentStatus(): DutyStatus = eventRepository.pickType(*DutyEventHelper.dutyStatusTypes())

    fun isDriving(): Boolean = DutyEventHelper.isDriving(currentStatus())

    /** The latest duty status event, re-emitted whenever it changes. */
    fun observeLatest(): Flow<DutyEvent?> = eventRepository.observeLatest()
}
