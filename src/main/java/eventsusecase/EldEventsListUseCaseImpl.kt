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
        // The range covers the whole day, so events recorded later in a running day are included.
        val end = dayStart.plusDays(1).millis - 1
        return eventRepository.observeByDateRange(dayStart.millis..end)
    }
}
