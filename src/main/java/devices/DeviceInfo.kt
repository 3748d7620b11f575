package devices

import eld.adapter.AdapterType

/**
 * What an adapter last reported about itself and the engine, in the app's units (mph, miles,
 * hours). Unknown numbers are -1, an unknown position NaN.
 */
data class DeviceInfo(
    val adapter: AdapterType = AdapterType.None,
    val firmware: String = "",
    /** Firmware-update progress reported by the adapter, 0..100; 0 when none runs. */
    val firmwareProgress: Double = 0.0,
    val vin: String = "",
    val speed: Float = -1f,
    val rpm: Int = -1,
    val odometer: Float = -1f,
    val engineHours: Float = -1f,
    val engineOn: Boolean? = null,
    val latitude: Double = Double.NaN,
    val longitude: Double = Double.NaN,
    /** Device time of the values, epoch millis; 0 when unknown. */
    val time: Long = 0L,
) {
    fun progress(): Double = firmwareProgress
}
