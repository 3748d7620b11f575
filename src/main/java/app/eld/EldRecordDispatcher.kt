/*
 * Routes ELD broadcasts by their declared type and their runtime class. Engine, fuel and
 * transmission records have their readings filtered, converted to imperial units through
 * UnitConverter and written into the shared TelematicsData object, and then a text summary goes to
 * the telemetry log. Raw diagnostic records are only logged and never stored. Each accepted branch
 * returns true, and any other type, or a type paired with a different record class, falls through
 * to false.
 */
package app.eld

import com.iosix.eldblelib.EldBroadcast
import com.iosix.eldblelib.EldBroadcastTypes
import com.iosix.eldblelib.EldEngineRecord
import com.iosix.eldblelib.EldFuelRecord
import com.iosix.eldblelib.EldRawDiagnosticRecord
import com.iosix.eldblelib.EldTransmissionRecord
import eld.adapter.Logger2
import telemetry.TelematicsData
import telemetry.UnitConverter

class EldRecordDispatcher {

    // Rejects non-positive readings and the value 3.01380864E8
    private fun Double.isValidValue() = this > 0 && this != 3.01380864E8

    private fun dispatchEngineRecord(record: EldEngineRecord) {

        // The level percentage is stored as it is, narrowed to Float. A reading that fails
        // isValidValue is dropped, and the previous TelematicsData value stays.
        if (record.engineCoolantLevel_pct.isValidValue())
            TelematicsData.engineCoolantLevel = record.engineCoolantLevel_pct.toFloat()

        // Temperatures must also be below 850 °C to be converted and stored. For example, 90 °C
        // passes, while 900 °C is ignored and leaves the old value in place.
        if (record.engineCoolantTemp_c.isValidValue()
            && record.engineCoolantTemp_c < 850.0
        ) {
            val fahrenheit = UnitConverter.celsiusToFahrenheit(record.engineCoolantTemp_c)
            TelematicsData.engineCoolantTemp = fahrenheit
        }

        if (record.engineOilTemp_c.isValidValue() && record.engineOilTemp_c < 850.0) {
            val fahrenheit = UnitConverter.celsiusToFahrenheit(record.engineOilTemp_c)
            TelematicsData.engineOilTemp = fahrenheit
        }

        // Pressure only gets the isValidValue check, with no upper bound, before its kPa to psi
        // conversion.
        if (record.oilPressure_kpa.isValidValue()) {
            TelematicsData.oilPressure = UnitConverter.kpaToPsi(record.oilPressure_kpa)
        }

    }

    private fun dispatchFuelRecord(eldFuelRecord: EldFuelRecord) {
       if (eldFuelRecord.fuelLevelPercent.isValidValue())
            TelematicsData.fuelLevel = eldFuelRecord.fuelLevelPercent.toFloat()

        // Level and total consumption are checked on their own, so one field can update while the
        // other keeps its previous value.
        if (eldFuelRecord.totalFuelConsumedLiters.isValidValue())
            TelematicsData.totalFuelConsumed =
                UnitConverter.litersToGallons(eldFuelRecord.totalFuelConsumedLiters)
    }

    private fun dispatchTransmissionRecord(record: EldTransmissionRecord) {
        // Transmission oil has a lower ceiling than the engine temperatures: a value of 650 °C or
        // more is discarded.
        if (record.transmissionOilTemp_c.isValidValue() &&
            record.transmissionOilTemp_c< 650.0 )
            TelematicsData.transmissionOilTemp = UnitConverter.celsiusToFahrenheit(record.transmissionOilTemp_c)
    }

    private fun dispatchRawDiagnostic(eldRawDiagnosticRecord: EldRawDiagnosticRecord) {
        Logger2.logDebug("EldRawDiagnosticRecord", "Receive: " + eldRawDiagnosticRecord.broadcastString)
    }

    private fun rawDiagnosticText(record: EldRawDiagnosticRecord): String =
        "IoSixTelematics:RawDTCRecord:: BroadcastString: ${record.broadcastString};"

    private fun fuelRecordText(eldFuelRecord: EldFuelRecord): String = """
               IoSixTelematics:FuelRecord::  
               FuelLevelPercent: ${eldFuelRecord.fuelLevelPercent}; 
               FuelTotalConsumedLiters: ${eldFuelRecord.totalFuelConsumedLiters};
               """.trimIndent()

    /**
     * The text is built from the raw record fields, so values that dispatchEngineRecord rejected
     * still appear here with their conversions applied.
     */
    private fun engineRecordText(record: EldEngineRecord): String = """
               IoSixTelematics:EngineRecord::  
               EngineCoolantTemp:F= ${UnitConverter.celsiusToFahrenheit(record.engineCoolantTemp_c)}| C=  ${record.engineCoolantTemp_c}; 
               EngineCoolandLevel: pct= ${record.engineCoolantLevel_pct}; 
               EngineOilTemp: F= ${UnitConverter.celsiusToFahrenheit(record.engineOilTemp_c)}| C=  ${record.engineOilTemp_c}; 
               EngineOilTemp: kpa= ${UnitConverter.kpaToPsi(record.oilPressure_kpa)};
               """.trimIndent()

    private fun transmissionRecordText(record: EldTransmissionRecord): String =
        "IoSixTelematics:TransmissionRecord:: TransmissionOilTemp_c: ${record.transmissionOilTemp_c};"


    /**
     * Both arguments are nullable, and a null in either matches no branch, so the result is false.
     * A branch runs only when both the declared type and the class agree.
     */
    fun dispatch(
        dataRec: EldBroadcast?,
        recordType: EldBroadcastTypes?
    ): Boolean {


        if (recordType == EldBroadcastTypes.ELD_DIAGNOSTIC_RECORD && dataRec is EldRawDiagnosticRecord) {
            Logger2.logDebug("EldRawDiagnosticRecord:", ":Receive: ELD_DIAGNOSTIC_RECORD")
            Logger2.logTelemetry(rawDiagnosticText(dataRec))
            return true
        }

        if (recordType == EldBroadcastTypes.ELD_FUEL_RECORD
            && dataRec is EldFuelRecord
        ) {
            Logger2.logDebug("EldFuelRecord:", ":Receive: ELD_FUEL_RECORD")
            // TelematicsData is updated before the summary is logged, so it already holds the new
            // readings when the log line is written.
            dispatchFuelRecord(dataRec)
            Logger2.logTelemetry(fuelRecordText(dataRec))
            return true
        }

        if (recordType == EldBroadcastTypes.ELD_TRANSMISSION_RECORD
            && dataRec is EldTransmissionRecord
        ) {
            Logger2.logDebug("EldTransmissionRecord:", ":Receive: ELD_TRANSMISSION_PARAMETERS_RECORD")
            dispatchTransmissionRecord(dataRec)
            Logger2.logTelemetry(transmissionRecordText(dataRec))
            return true
        }

        if (recordType == EldBroadcastTypes.ELD_ENGINE_RECORD
            && dataRec is EldEngineRecord
        ) {

            Logger2.logDebug("EldEngineRecord", "Receive: ELD_ENGINE_PARAMETERS_RECORD")
            dispatchEngineRecord(dataRec)
            Logger2.logTelemetry(engineRecordText(dataRec))

            return true
        }

        // This branch takes the same record class as ELD_DIAGNOSTIC_RECORD. It writes the
        // broadcast string to the debug log instead of the telemetry log.
        if (recordType == EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD
            && dataRec is EldRawDiagnosticRecord
        ) {
            Logger2.logDebug("EldRawDiagnosticRecord", "Receive: ELD_RAW_DIAGNOSTIC_RECORD")
            dispatchRawDiagnostic(dataRec)
            return true
        }

        return false
    }

}
