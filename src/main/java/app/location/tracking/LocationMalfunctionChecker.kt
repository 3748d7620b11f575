package app.location.tracking

import app.event.EventRepository
import com.ut.eld.md.model.MdEventCode
import malfunction.RecordLogger
import org.joda.time.DateTime
import time.TimeNowUseCase

/**
 * Positioning compliance malfunction (L): no valid position for 60 minutes or more within the
 * last 24 hours. The session time tracker holds the spans without a valid location.
 */
class LocationMalfunctionChecker(
    private val recordSink: RecordLogger,
    private val eldEventsRepository: EventRepository,
    private val sessionTimeTracker: SessionTimeTracker,
    private val timeUseCase: TimeNowUseCase,
) {

    fun check() {
        val now = timeUseCase.now()
        val missing = sessionTimeTracker.totalDuration(now.minusHours(24), now)
        recordSink.update(MdEventCode.PositioningCompliance, missing >= LIMIT_MS, now)
    }

    /** A span without a valid location: opened when the fix is lost, extended until it returns. */
    fun onLocationLost(since: DateTime) {
        sessionTimeTracker.saveRange(since, timeUseCase.now())
    }

    fun onLocationStillMissing(since: DateTime) {
        sessionTimeTracker.updateRangeEnd(since, timeUseCase.now())
        check()
    }

    fun isActive(): Boolean = recordSink.isActive(MdEventCode.PositioningCompliance)

    companion object {
        private const val LIMIT_MS = 60 * 60 * 1000L
    }
}
