/*
 * Backs the location state source with the DAO. insert reports false instead of throwing when the
 * DAO insert fails.
 */
package app.location.tracking

import location.LocationStateEntity
import com.ut.eld.view.chat.core.room.LocationStateDao

class LocationStateRepository(private val dao: LocationStateDao) : LocationStateSource {
    override fun insert(item: LocationStateEntity): Boolean = runCatching {
        dao.insertOrAbort(item)
    }.isSuccess

    override fun findInRange(
        driverId: Long,
        range: LongRange
    ): List<LocationStateEntity> = dao.findAllInRange(driverId, range.first, range.last)

    override fun updateEndTime(driverId: Long, startTime: Long, endTime: Long) {
        dao.updateEndTimeByStartTime(driverId, startTime, endTime)
    }
}
