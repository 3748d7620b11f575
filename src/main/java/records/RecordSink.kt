package records

import vehicle.VehicleStats

/**
 * Read side of the adapter's live values for reports (App hands one to the offline report): the
 * odometer, engine hours and VIN last reported by the adapter in use.
 */
class RecordSink {
    fun odometer(): Float = VehicleStats.odometer.toFloat()
    fun engineHours(): Float = VehicleStats.engineHours.toFloat()
    fun vin(): String = VehicleStats.vin
    fun hasAdapterData(): Boolean = VehicleStats.odometerCount > 0
}
