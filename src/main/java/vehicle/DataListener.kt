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

    // The WirelessLink handlers hand values on under these names.
    fun setRpm(rpm: Int) = onRpm(rpm)
    fun setSpeed(speed: Float) = onSpeed(speed)
    fun setDeviceMode(deviceMode: DeviceMode) = onEngineState(deviceMode)
    fun setOdometer(odometer: Float) = onOdometer(odometer)
    fun setEngineHours(engineHours: Float) = onEngineHours(engineHours)
    fun setVin(vin: String?) = onVin(vin)
    fun setLocation(location: LocationData) = onLocation(location)

    /** The adapter's history is empty: retrieval ends with no record. */
    fun notifyEmpty(cachedRecord: CachedRecord?) = onHistoryRecord(cachedRecord)
}
