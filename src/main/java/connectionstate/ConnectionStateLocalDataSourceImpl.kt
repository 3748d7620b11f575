/*
 * Implements the data source by handing each call unchanged to EldConnectionStateEntityDao, with
 * no caching, mapping or thread switching, so blocking and Flow behaviour come from the dao.
 */
package connectionstate

import com.ut.eld.view.chat.core.room.EldConnectionStateEntityDao
import connection.ConnectionState
import connection.ConnectionStateEntity
import kotlinx.coroutines.flow.Flow

class ConnectionStateLocalDataSourceImpl(
    private val dao: EldConnectionStateEntityDao,
) : ConnectionStateLocalDataSource {

    override fun insert(item: ConnectionStateEntity): Long = dao.insert(item)

    override fun updateEndTime(id: Long, endTime: Long) = dao.updateEndTime(id, endTime)

    override fun findLast(vehicleId: Long): ConnectionStateEntity? = dao.findLast(vehicleId)

    override fun findLast(): ConnectionStateEntity? = dao.findLast()

    override fun observeLast(vehicleId: Long): Flow<ConnectionStateEntity?> = dao.observeLast(vehicleId)

    /**
     * The spread operator passes the vararg states on as separate arguments.
     */
    override fun findConnectionsFrom(vehicleId: Long, from: Long, vararg states: ConnectionState): List<ConnectionStateEntity> =
        dao.findConnectionsFrom(vehicleId, from, *states)

    /**
     * Maps to the dao's deleteOlderThanTimeStamp for the given vehicle.
     */
    override fun deleteOlderThan(vehicleId: Long, timeStamp: Long) = dao.deleteOlderThanTimeStamp(vehicleId, timeStamp)

    override fun delete(vehicleId: Long) = dao.delete(vehicleId)
}
