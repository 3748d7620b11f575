/*
 * Storage contract for adapter connection-state spans; a span is opened by insert and closed later
 * through updateEndTime.
 */
package connectionstate

import connection.ConnectionState
import connection.ConnectionStateEntity
import kotlinx.coroutines.flow.Flow

/** Spans of the adapter connection state per vehicle; endTime -1 marks the open span. */
interface ConnectionStateLocalDataSource {
    /**
     * Returns the new row id, which updateEndTime needs to close that span.
     */
    fun insert(item: ConnectionStateEntity): Long
    fun updateEndTime(id: Long, endTime: Long)
    fun findLast(vehicleId: Long): ConnectionStateEntity?
    fun findLast(): ConnectionStateEntity?
    fun observeLast(vehicleId: Long): Flow<ConnectionStateEntity?>
    fun findConnectionsFrom(vehicleId: Long, from: Long, vararg states: ConnectionState): List<ConnectionStateEntity>
    fun deleteOlderThan(vehicleId: Long, timeStamp: Long)
    fun delete(vehicleId: Long)
}
