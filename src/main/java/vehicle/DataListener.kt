package vehicle

import records.CachedRecord
import records.LocationData
import telemetry.TelemetryPush

/** Engine data and history an adapter delivers (DevicesService implements it). */
interface DataListener {
    fun onHistory(records: List<CachedRecord>)
    fun onLocation(location: LocationData)
    fun onTelemetryPush(push: TelemetryPush)
    fun onVin(vin: String?)
    fun onEngineState(deviceMode: DeviceMode)
    fun onSpeed(speed: Float)
    fun onOdometer(odometer: Float)
    fun onEngineHours(engineHours: Float)
    fun onRpm(rpm: Int)
    fun onHistoryProgress(percents: Int, progressProcessedRecords: Int)
    fun onHistoryRecord(cachedRecord: CachedRecord?)
}
