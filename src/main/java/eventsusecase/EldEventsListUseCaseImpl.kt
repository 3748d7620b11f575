package eventsusecase

import app.event.EventRepository
import app.event.model.DutyEvent
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime
import time.TimeNowUseCase

class EldEventsListUseCaseImpl(
    private val eventRepository: EventRepository,
    private val timeUseCase: TimeNowUseCase,
) : EldEventsListUseCase {

    override fun observeDay(dayStart: DateTime): Flow<List<DutyEvent>> {
        // A day that is still running ends now.
        val end = minOf(dayStart.plusDays(1).millis - 1, timeUseCase.now().millis)
        return eventRepository.observeByDateRange(dayStart.millis..end)
    }
}
