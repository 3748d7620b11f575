package telemetry

import com.pt.sdk.request.inbound.TelemetryEventRequest
import devices.DeviceInfo
import eld.adapter.AdapterType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The PacificTrack tracker's live values: each telemetry event updates [events] (mph, miles);
 * values an event does not carry keep their last value. [triggerTelemetry] is told when the engine
 * turns on or off (true = on), the moments a telemetry snapshot is due.
 */
class TelemetryStore(private val triggerTelemetry: (Boolean) -> Unit) {

    private val state = MutableStateFlow(DeviceInfo(adapter = AdapterType.PacificTrack))

    fun events(): StateFlow<DeviceInfo> = state

    fun setVin(vin: String) {
        if (vin.isNotEmpty()) state.value = state.value.copy(vin = vin)
    }

    fun onTelemetryEvent(request: TelemetryEventRequest) {
        val event = request.mTm ?: return
        val last = state.value
        val next = last.copy(
            speed = if (event.mSpeed.isNaN()) last.speed else UnitConverter.kmToMiles(event.mSpeed),
            rpm = if (event.mRpm.isNaN()) last.rpm else event.mRpm.toInt(),
            odometer = if (event.mOdometer.isNaN()) last.odometer else UnitConverter.kmToMiles(event.mOdometer),
            engineHours = if (event.mEngineHours.isNaN()) last.engineHours else event.mEngineHours.toFloat(),
            engineOn = event.mEngineOn ?: last.engineOn,
            latitude = if (event.mLatitude.isNaN()) last.latitude else event.mLatitude,
            longitude = if (event.mLongitude.isNaN()) last.longitude else event.mLongitude,
            vin = event.mVin?.takeIf { it.isNotEmpty() } ?: last.vin,
            time = event.mDateTime?.timeMillis ?: System.currentTimeMillis(),
        )
        state.value = next
        val engineOn = next.engineOn
        if (engineOn != null && engineOn != last.engineOn) triggerTelemetry(engineOn)
    }

    fun reset() {
        state.value = DeviceInfo(adapter = AdapterType.PacificTrack)
    }
}
