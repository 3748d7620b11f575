/*
 * store ignores anything that is not a data record. It merges each data record into the previous
 * DeviceInfo and publishes the result. A reading that is NaN or negative keeps the last value, and
 * so does a zero odometer or engine-hour reading. Latitude and longitude are always taken from the
 * new record, and a missing time falls back to the phone's clock.
 */
package app.eld

import com.iosix.eldblelib.EldBroadcast
import com.iosix.eldblelib.EldBroadcastTypes
import com.iosix.eldblelib.EldDataRecord
import devices.DeviceInfo
import eld.adapter.AdapterType
import telemetry.BleGattManager
import telemetry.UnitConverter

/**
 * Takes the IOSiX live data records, keeps the last values (mph, miles) and publishes them to the
 * live data channel (telemetry.BleGattManager) that hands them on to DevicesService.
 */
class RecordStore {

    /**
     * Marked volatile so that reads on other threads see the latest snapshot; only store replaces
     * it.
     */
    @Volatile
    var last: DeviceInfo = DeviceInfo(adapter = AdapterType.IOSiX)
        private set

    fun store(record: EldBroadcast?, type: EldBroadcastTypes?, address: String) {
        if (type != EldBroadcastTypes.ELD_DATA_RECORD || record !is EldDataRecord) return
        val info = last.copy(
            vin = record.vin?.takeIf { it.isNotEmpty() } ?: last.vin,
            speed = if (record.speed.isNaN() || record.speed < 0) last.speed else UnitConverter.kmToMiles(record.speed),
            rpm = if (record.rpm.isNaN() || record.rpm < 0) last.rpm else record.rpm.toInt(),
            odometer = if (record.odometer.isNaN() || record.odometer <= 0) last.odometer else UnitConverter.kmToMiles(record.odometer),
            engineHours = if (record.engineHours.isNaN() || record.engineHours <= 0) last.engineHours else record.engineHours.toFloat(),
            engineOn = record.engineOn ?: last.engineOn,
            latitude = record.latitude,
            longitude = record.longitude,
            firmware = record.firmwareVersion?.toString() ?: last.firmware,
            time = record.timeMillis ?: System.currentTimeMillis(),
        )
        last = info
        BleGattManager.publish(info)
    }
}
