/*
 * Receives every IOSiX broadcast through onBroadcast. Data records update infoFlow with the latest
 * firmware, VIN and device time, update the firmware in statusFlow, and feed the stuck-clock
 * counter. Any other broadcast whose text starts with the status prefix is turned into a firmware
 * progress percentage in statusFlow. The counter, last time and block total are plain fields
 * shared across calls.
 */
package app.eld

import com.iosix.eldblelib.EldBroadcast
import com.iosix.eldblelib.EldBroadcastTypes
import com.iosix.eldblelib.EldDataRecord
import devices.DeviceInfo
import eld.adapter.AdapterType
import eld.adapter.Logger2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Watches the IOSiX records for the adapter's own state: firmware version, firmware-update progress
 * reported in status broadcasts ("Status: ..."), and a frozen device clock. When the data records'
 * time stops moving for [STUCK_RECORDS] records in a row the adapter is reset once ([resetEld]).
 */
class FirmwareStatusMonitor(private val resetEld: () -> Unit) {

    private val statusFlow = MutableStateFlow(DeviceInfo(adapter = AdapterType.IOSiX))
    private val infoFlow = MutableStateFlow(DeviceInfo(adapter = AdapterType.IOSiX))

    /**
     * lastTime, sameTimeCount and resetDone detect a frozen clock. resetDone limits resetEld to
     * one call for each frozen time value, and it clears once the time moves.
     */
    private var lastTime: Long? = null
    private var sameTimeCount = 0
    private var resetDone = false
    private var totalBlocks = 0

    fun status(): StateFlow<DeviceInfo> = statusFlow
    fun deviceInfo(): StateFlow<DeviceInfo> = infoFlow

    fun onBroadcast(record: EldBroadcast?, type: EldBroadcastTypes?) {
        if (record == null) return
        if (type == EldBroadcastTypes.ELD_DATA_RECORD && record is EldDataRecord) {
            onDataRecord(record)
            return
        }
        val text = record.broadcastString ?: return
        if (text.startsWith(STATUS_PREFIX)) onStatus(text.removePrefix(STATUS_PREFIX).trim())
    }

    private fun onDataRecord(record: EldDataRecord) {
        val firmware = record.firmwareVersion?.toString() ?: infoFlow.value.firmware
        infoFlow.value = infoFlow.value.copy(firmware = firmware, vin = record.vin ?: infoFlow.value.vin,
            time = record.timeMillis ?: infoFlow.value.time)
        // statusFlow is only copied when the firmware text differs from what it already holds.
        if (statusFlow.value.firmware != firmware) statusFlow.value = statusFlow.value.copy(firmware = firmware)

        // A record without a time leaves the counter and lastTime unchanged.
        val time = record.timeMillis ?: return
        if (time == lastTime) {
            sameTimeCount++
            if (sameTimeCount >= STUCK_RECORDS && !resetDone) {
                resetDone = true
                Logger2.logDevice("FirmwareStatusMonitor", "device clock stuck at $time, resetting the adapter")
                resetEld()
            }
        } else {
            lastTime = time
            sameTimeCount = 0
            resetDone = false
        }
    }

    private fun onStatus(status: String) {
        val progress = when {
            status.startsWith("Initiating firmware update") -> {
                // The last word of the status is taken as the block total. An unreadable word
                // leaves 0, and later "Bytes Uploaded" lines then keep the previous progress.
                totalBlocks = status.substringAfterLast(' ').toIntOrNull() ?: 0
                0.0
            }
            status.startsWith("Bytes Uploaded:") -> {
                val uploaded = status.substringAfter(':').trim().toIntOrNull() ?: 0
                // For example, with totalBlocks at 400, an upload of 100 gives 25.0, and anything
                // past the total is clamped to 100.
                if (totalBlocks > 0) (uploaded * 100.0 / totalBlocks).coerceIn(0.0, 100.0) else statusFlow.value.firmwareProgress
            }
            else -> 0.0
        }
        // Any other status text resets the progress to 0.0.
        statusFlow.value = statusFlow.value.copy(firmwareProgress = progress)
    }

    companion object {
        private const val STATUS_PREFIX = "Status:"
        private const val STUCK_RECORDS = 60
    }
}
