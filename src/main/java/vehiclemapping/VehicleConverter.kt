/*
 * Copies every field one to one in both directions. The driver id exists only on the row, so
 * toEntity takes it from the caller and toVehicle drops it.
 */
package vehiclemapping

import hos.VehicleEntity
import vehicle.Vehicle

/** Maps a vehicle between the app's model and its Room row. */
class VehicleConverter {

    fun toVehicle(entity: VehicleEntity): Vehicle = Vehicle(
        id = entity.id,
        name = entity.name,
        vin = entity.vin,
        mac = entity.mac,
        isTelematicsEnabled = entity.isTelematicsEnabled,
        isDeleted = entity.isDeleted,
        isSelected = entity.isSelected,
        odometer = entity.odometer,
        engineHours = entity.engineHours,
    )

    /**
     * The vehicle's id is passed on unchanged, including the default -1.
     */
    fun toEntity(driverId: Long, vehicle: Vehicle): VehicleEntity = VehicleEntity(
        id = vehicle.id,
        driverId = driverId,
        name = vehicle.name,
        vin = vehicle.vin,
        mac = vehicle.mac,
        isTelematicsEnabled = vehicle.isTelematicsEnabled,
        isDeleted = vehicle.isDeleted,
        isSelected = vehicle.isSelected,
        odometer = vehicle.odometer,
        engineHours = vehicle.engineHours,
    )
}
