package vehicle

import eld.adapter.Logger2

/**
 * The WirelessLink readings and where they came from (bus, storage, calculated), logged together by
 * refresh() for the vehicle-stats log.
 */
object OdometerStore {
    @Volatile var rpm: Int = 0
    @Volatile var speed: Float = 0f
    @Volatile var odometer: Double = 0.0
    @Volatile var engineHours: Double = 0.0
    @Volatile var odometerSource: String = ""
    @Volatile var engineHoursSource: String = ""

    fun refresh() {
        Logger2.logVehicle(
            "OdometerStore",
            "rpm=$rpm speed=$speed odometer=$odometer $odometerSource engineHours=$engineHours $engineHoursSource"
        )
    }
}
