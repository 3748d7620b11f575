package app.notification

import connection.ConnectionState
import vehicle.DeviceMode

/** What DevicesService reports about the adapter and the engine (App's EldManagerImpl listens). */
interface EldDevicesListener {
    fun onDeviceStateChanged(state: ConnectionState)
    fun onEngineHoursChanged(engineHours: Float)
    fun onEngineStateChanged(mode: DeviceMode)
    fun onOdometerChanged(odometer: Float)
    fun onSpeedChanged(speed: Float)
}
