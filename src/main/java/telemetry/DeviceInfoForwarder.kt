/*
 * Turns a DeviceInfo snapshot into DataListener calls and skips each value the adapter did not
 * report; hasEngineValues says whether a snapshot holds any engine value at all.
 */
package telemetry

import devices.DeviceInfo
import eld.adapter.AdapterType
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import records.LocationData
import vehicle.DataListener
import vehicle.DeviceMode

/** Hands the values of a new DeviceInfo that are known to a DataListener. */
object DeviceInfoForwarder {

    fun forward(info: DeviceInfo, listener: DataListener) {
        info.engineOn?.let { listener.onEngineState(if (it) DeviceMode.PowerOn else DeviceMode.PowerOff) }
        // Negative numbers mark unreported values, so 0 still passes: an rpm of 0 is forwarded,
        // and -1 is not.
        if (info.rpm >= 0) listener.onRpm(info.rpm)
        if (info.speed >= 0f) listener.onSpeed(info.speed)
        if (info.odometer >= 0f) listener.onOdometer(info.odometer)
        if (info.engineHours >= 0f) listener.onEngineHours(info.engineHours)
        if (info.vin.isNotEmpty()) listener.onVin(info.vin)
        if (!info.latitude.isNaN() && !info.longitude.isNaN()) {
            // A time of 0 or less means no fix time, so the current UTC time stamps the location.
            val time = if (info.time > 0) DateTime(info.time, DateTimeZone.UTC) else DateTime.now(DateTimeZone.UTC)
            // The location's speed is clamped at 0, so an unreported -1 goes in as 0.
            listener.onLocation(
                LocationData(info.latitude, info.longitude, -1f, maxOf(info.speed, 0f), time, info.adapter)
            )
        }
    }

    /** True when [info] holds engine values at all (not only firmware status). */
    fun hasEngineValues(info: DeviceInfo): Boolean =
        info.adapter != AdapterType.None && (info.speed >= 0f || info.rpm >= 0 || info.odometer >= 0f ||
            info.engineHours >= 0f || info.engineOn != null || info.vin.isNotEmpty())
}
