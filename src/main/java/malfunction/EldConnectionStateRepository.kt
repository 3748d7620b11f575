package malfunction

import connection.ConnectionState
import connection.ConnectionStateEntity
import kotlinx.coroutines.flow.Flow

/**
 * The adapter connection state of the current vehicle over time. Each change closes the open
 * span and opens a new one, so the history answers "how long was the ELD in these states".
 */
interface EldConnectionStateRepository {
    fun setState(state: ConnectionState)
    fun currentState(): ConnectionState
    fun observeState(): Flow<ConnectionStateEntity?>
    /** Milliseconds spent in [states] within [range] (spans clipped to the range; open span ends now). */
    fun durationIn(range: LongRange, vararg states: ConnectionState): Long
    /** Time the current span started, or null when nothing is recorded. */
    fun currentSince(): Long?
    fun deleteOlderThan(timeStamp: Long)
}
