package app.eld

import com.iosix.eldblelib.EldBroadcastTypes
import com.iosix.eldblelib.EldRawDiagnosticRecord

/**
 * Hands a diagnostic message to the app's IOSiX record path as if the adapter at the given address
 * had sent it (the debug screen's sample messages): it is logged as the adapter's raw data and
 * dispatched as a diagnostic record, as EldWrapper does with the records of a connected adapter.
 */
class DiagnosticCommandSender {

    private val recordSink = RecordSink()

    fun send(message: String, deviceAddress: String) {
        val record = EldRawDiagnosticRecord(message)
        RecordLogger.log(deviceAddress, record)
        recordSink.accept(record, EldBroadcastTypes.ELD_DIAGNOSTIC_RECORD)
    }
}
