/*
 * Keeps the adapter connection state history of the current vehicle as spans in
 * ConnectionStateLocalDataSource, where an end time of -1 marks the open span. setState closes the
 * open span and opens a new one. currentState and currentSince read the open span, and durationIn
 * sums spans clipped to a range. The vehicle id is read from the session on every call, so a
 * vehicle change switches to that vehicle's history.
 */
package malfunction

import connection.ConnectionState
import connection.ConnectionStateEntity
import connectionstate.ConnectionStateLocalDataSource
import kotlinx.coroutines.flow.Flow
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase

class EldConnectionStateRepositoryImpl(
    private val localDataSource: ConnectionStateLocalDataSource,
    private val timeUseCase: TimeNowUseCase,
    private val sessionDataUseCase: SessionDataUseCase,
) : EldConnectionStateRepository {

    private fun vehicleId(): Long = sessionDataUseCase.vehicleId()

    @Synchronized
    override fun setState(state: ConnectionState) {
        val now = timeUseCase.now().millis
        val last = localDataSource.findLast(vehicleId())
        if (last != null && last.endTime == -1L) {
            // The same state again: the open span continues and no row is added.
            if (last.state == state) return
            localDataSource.updateEndTime(last.id, now)
        }
        localDataSource.insert(ConnectionStateEntity(vehicleId = vehicleId(), state = state, startTime = now))
    }

    override fun currentState(): ConnectionState =
        localDataSource.findLast(vehicleId())?.takeIf { it.endTime == -1L }?.state ?: ConnectionState.NA

    override fun observeState(): Flow<ConnectionStateEntity?> = localDataSource.observeLast(vehicleId())

    override fun durationIn(range: LongRange, vararg states: ConnectionState): Long {
        val now = timeUseCase.now().millis
        return localDataSource.findConnectionsFrom(vehicleId(), range.first, *states)
            .sumOf { span ->
                val end = (if (span.endTime == -1L) now else span.endTime).coerceAtMost(range.last)
                val start = span.startTime.coerceAtLeast(range.first)
                (end - start).coerceAtLeast(0L)
            }
    }

    override fun currentSince(): Long? =
        localDataSource.findLast(vehicleId())?.takeIf { it.endTime == -1L }?.startTime

    override fun deleteOlderThan(timeStamp: Long) = localDataSource.deleteOlderThan(vehicleId(), timeStamp)
}
