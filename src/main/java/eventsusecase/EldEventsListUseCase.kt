package eventsusecase

import app.event.model.DutyEvent
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime

/** The current driver's events of one day, for the events list. */
interface EldEventsListUseCase {
    /** Events from [dayStart] to 24 hours later (the status the day starts in first). */
    fun observeDay(dayStart: DateTime): Flow<List<DutyEvent>>
}
