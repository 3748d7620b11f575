package telemetry

import com.pt.sdk.request.inbound.SPNEventRequest
import eld.adapter.Logger2

/**
 * Engine parameters the PacificTrack tracker sends as SPN events, stored in TelematicsData in US
 * units (J1939 SPNs: 96 fuel level %, 100 oil pressure kPa, 110 coolant °C, 111 coolant level %,
 * 175 oil °C, 177 transmission oil °C, 250 total fuel used L).
 */
object RecordSink {
    @JvmStatic
    fun onSpnEvent(request: SPNEventRequest) {
        val event = request.mSen ?: return
        val value = event.mValue
        if (value.isNaN()) return
        when (event.mSpn) {
            96 -> TelematicsData.fuelLevel = value.toFloat()
            100 -> TelematicsData.oilPressure = UnitConverter.kpaToPsi(value)
            110 -> TelematicsData.engineCoolantTemp = UnitConverter.celsiusToFahrenheit(value)
            111 -> TelematicsData.engineCoolantLevel = value.toFloat()
            175 -> TelematicsData.engineOilTemp = UnitConverter.celsiusToFahrenheit(value)
            177 -> TelematicsData.transmissionOilTemp = UnitConverter.celsiusToFahrenheit(value)
            250 -> TelematicsData.totalFuelConsumed = UnitConverter.litersToGallons(value)
            else -> {}
        }
        Logger2.logTelemetry("SPN ${event.mSpn} = $value")
    }
}
