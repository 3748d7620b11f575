/*
 * Passes driver-info calls straight to the Room DAO: lookup by driver id, a flow of that id's row,
 * and insert.
 */
package driverinfo

import com.ut.eld.view.chat.core.room.DriverInfoDao
import driver.DriverInfo
import kotlinx.coroutines.flow.Flow

class DriverInfoLocalDataSource(private val driverInfoDao: DriverInfoDao) {

    fun findById(id: Long): DriverInfo? = driverInfoDao.findById(id)

    fun observe(id: Long): Flow<DriverInfo?> = driverInfoDao.observe(id)

    fun save(info: DriverInfo) {
        driverInfoDao.insert(info)
    }
}
