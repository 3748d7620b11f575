package eventsusecase

import com.ut.eld.api.model.ELDLocation
import duty.DutyStatus
import org.joda.time.DateTime

/**
 * The one entry that records a duty status or any other ELD event of the current driver and
 * vehicle, with its time, location, odometer and engine hours.
 */
interface LogEldEventUseCase {

    /**
     * Records [status] at [time]. A null [location] is fetched (and named) now; [speed] (mph) and
     * [distance] (miles since the last valid position) go into the log. [showOnSummary] = false
     * keeps a repeated duty status from being stored twice in a row.
     */
    suspend fun logEvent(
        status: DutyStatus,
        time: DateTime,
        location: ELDLocation? = null,
        speed: Double = 0.0,
        distance: Double = 0.0,
        notes: String = "",
        showOnSummary: Boolean = false,
    ): LogEldEventResult

    sealed class LogEldEventResult {
        data class LogEldEventSuccess(val id: Long) : LogEldEventResult()
        data class LogEldEventError(val reason: String) : LogEldEventResult()
    }
}
