package vehicle

import kotlinx.coroutines.flow.Flow

/** The current driver's vehicles as last loaded from the server, kept in Room. */
interface VehicleRepository {
    /** Stores (or replaces) one vehicle. */
    suspend fun saveVehicle(vehicle: Vehicle)

    /** Replaces the driver's stored list with [vehicles]. */
    suspend fun saveVehicles(vehicles: List<Vehicle>)

    /** Blocking; the driver's vehicles that are not deleted. */
    fun getVehicles(): List<Vehicle>
    fun observeVehicles(): Flow<List<Vehicle>>

    /** Blocking; the driver's vehicle with this server id, or null. */
    fun findById(id: Long): Vehicle?

    /** Blocking; the vehicle the session confirmed, or null. */
    fun currentVehicle(): Vehicle?

    /** Sets the VIN on the confirmed vehicle; false without one. */
    suspend fun updateCurrentVin(vin: String): Boolean
}
