/*
 * Ties driver-info storage to the session: reads and observation use the logged-in driver's id
 * from SessionDataUseCase. save runs the server record through the converter before writing it.
 */
package driverinfo

import driver.DriverInfo
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import sessiondata.SessionDataUseCase

class DriverInfoStorage(
    private val localDataSource: DriverInfoLocalDataSource,
    private val converter: DriverInfoConverter,
    private val sessionDataUseCase: SessionDataUseCase,
) : DriverInfoRepository {

    override fun getDriverInfo(): DriverInfo? = localDataSource.findById(sessionDataUseCase.driverId())

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeDriverInfo(): Flow<DriverInfo?> =
        sessionDataUseCase.observeDriverId().flatMapLatest { localDataSource.observe(it) }

    override fun save(info: com.ut.eld.api.model.DriverInfo): DriverInfo? =
        converter.toDb(info)?.also { localDataSource.save(it) }
}
