/*
 * Stores the server's vehicle list in Room under the session's current driver id and reads it back
 * as Vehicle models through VehicleConverter. Suspending writes run on the IO dispatcher, while
 * the plain reads run on the calling thread.
 */
package vehicledata

import com.ut.eld.view.vehicle.data.model.VehicleDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import sessiondata.SessionDataUseCase
import vehicle.Vehicle
import vehicle.VehicleRepository
import vehiclemapping.VehicleConverter

class VehicleRepositoryImpl(
    private val vehicleDao: VehicleDao,
    private val converter: VehicleConverter,
    private val sessionDataUseCase: SessionDataUseCase,
) : VehicleRepository {

    private val driverId: Long
        get() = sessionDataUseCase.driverId()

    override suspend fun saveVehicle(vehicle: Vehicle) = withContext(Dispatchers.IO) {
        vehicleDao.insert(converter.toEntity(driverId, vehicle))
    }

    override suspend fun saveVehicles(vehicles: List<Vehicle>) = withContext(Dispatchers.IO) {
        // Read once, so the clear and the insert use the same driver even if the session changes
        // in between.
        val driverId = driverId
        vehicleDao.clear(driverId)
        vehicleDao.insert(vehicles.map { converter.toEntity(driverId, it) })
    }

    /**
     * Deleted rows stay in the table; they are filtered out here and in observeVehicles.
     */
    override fun getVehicles(): List<Vehicle> =
        vehicleDao.findAll(driverId).filter { !it.isDeleted }.map(converter::toVehicle)

    override fun observeVehicles(): Flow<List<Vehicle>> =
        vehicleDao.observeAll(driverId).map { list -> list.filter { !it.isDeleted }.map(converter::toVehicle) }

    /**
     * Falls back to a row stored under any driver when this driver has no row with that id.
     */
    override fun findById(id: Long): Vehicle? =
        (vehicleDao.findById(driverId, id) ?: vehicleDao.findByIdAnyDriver(id))?.let(converter::toVehicle)

    override fun currentVehicle(): Vehicle? = findById(sessionDataUseCase.vehicleId())

    override suspend fun updateCurrentVin(vin: String): Boolean = withContext(Dispatchers.IO) {
        // Only this driver's row counts here, unlike findById, so a vehicle stored under another
        // driver gives false.
        val current = vehicleDao.findById(driverId, sessionDataUseCase.vehicleId())
        if (current == null) {
            false
        } else {
            vehicleDao.insert(current.copy(vin = vin))
            true
        }
    }
}
