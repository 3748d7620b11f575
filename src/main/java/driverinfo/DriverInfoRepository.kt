package driverinfo

import driver.DriverInfo
import kotlinx.coroutines.flow.Flow

/**
 * The driver-info repository (App's driverInfoRepository): the logged-in driver's record as the
 * server last sent it, kept in Room. Reads and writes block.
 */
interface DriverInfoRepository {
    /** The logged-in driver's record, or null before one was stored. */
    fun getDriverInfo(): DriverInfo?

    /** The logged-in driver's record now and on every change. */
    fun observeDriverInfo(): Flow<DriverInfo?>

    /** Stores the server's record; returns what was stored, or null when it names no driver. */
    fun save(info: com.ut.eld.api.model.DriverInfo): DriverInfo?
}
