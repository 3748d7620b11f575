/*
 * Records time ranges for the current driver in the location state source and sums their length
 * within a window. Each call reads the driver id from the session use case at the moment of the
 * call.
 */
package app.location.tracking

import location.LocationStateEntity
import sessiondata.SessionDataUseCase
import com.ut.eld.view.Loggable
import org.joda.time.DateTime

class SessionTimeTrackerImpl(
    private val localDataSource: LocationStateSource,
    private val sessionDataUseCase: SessionDataUseCase
) : SessionTimeTracker, Loggable {
    override fun totalDuration(rangeStart: DateTime, rangeEnd: DateTime): Long =
        localDataSource.findInRange(
            sessionDataUseCase.currentDriverId(),
            rangeStart.millis..rangeEnd.millis
        )
            .map {
                // Each stored range is clipped to the window before its length is taken; for
                // example, a range 100..500 checked against the window 200..400 counts 200 ms.
                val truncatedStart = if (it.startTime < rangeStart.millis) {
                    rangeStart.millis
                } else {
                    it.startTime
                }
                val truncatedEnd = if (it.endTime > rangeEnd.millis) {
                    rangeEnd.millis
                } else {
                    it.endTime
                }
                truncatedEnd - truncatedStart
            }
            .sum()

    override fun saveRange(startTime: DateTime, endTime: DateTime) = localDataSource.insert(
        LocationStateEntity(sessionDataUseCase.currentDriverId(), startTime.millis, endTime.millis)
    )

    override fun updateRangeEnd(startTime: DateTime, endTime: DateTime) {
        localDataSource.updateEndTime(sessionDataUseCase.currentDriverId(), startTime.millis, endTime.millis)
    }

}
