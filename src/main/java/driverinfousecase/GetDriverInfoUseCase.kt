package driverinfousecase

import driver.DriverInfo
import kotlinx.coroutines.flow.Flow

/** The logged-in driver's record: the stored one, and a fresh one from the server (driver/info). */
interface GetDriverInfoUseCase {
    /** The stored record, or null before the first download. Blocking. */
    fun getDriverInfo(): DriverInfo?

    fun observeDriverInfo(): Flow<DriverInfo?>

    /**
     * Downloads the record and stores it (with the driver's permissions in the driver settings).
     * Returns the stored record; when offline or the server fails, the one stored before.
     */
    suspend fun refresh(): DriverInfo?
}
