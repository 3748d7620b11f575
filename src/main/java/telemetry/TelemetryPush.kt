package telemetry

import devices.DeviceInfo
import eld.adapter.AdapterType

/**
 * A telemetry snapshot an adapter asks to send to the server: the engine values it reported and
 * the engine telemetry (TelematicsData) at that moment.
 */
data class TelemetryPush(
    val adapter: AdapterType,
    val info: DeviceInfo,
    val time: Long = System.currentTimeMillis(),
    val fuelLevel: Float = TelematicsData.fuelLevel,
    val totalFuelConsumed: Float = TelematicsData.totalFuelConsumed,
    val engineCoolantTemp: Float = TelematicsData.engineCoolantTemp,
    val engineCoolantLevel: Float = TelematicsData.engineCoolantLevel,
    val engineOilTemp: Float = TelematicsData.engineOilTemp,
    val oilPressure: Float = TelematicsData.oilPressure,
    val transmissionOilTemp: Float = TelematicsData.transmissionOilTemp,
)
