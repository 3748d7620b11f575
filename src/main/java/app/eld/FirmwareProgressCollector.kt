/*
 * Works as a suspend callback that receives FirmwareUpdateState values. Each value is logged, then
 * turned into a local broadcast by send. Initializing, Completed and the failure states also set
 * the firmware-updating feature flag and the saved started-update preference. Idle does nothing.
 * Completed, Error and FirmwareTimeout all clear both flags through finished before the broadcast
 * goes out.
 */
package app.eld

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ut.eld.shared.Pref
import eld.adapter.FeatureFlags
import eld.adapter.Logger2
import eld.adapter.OperationStatus
import states.FirmwareUpdateState

/**
 * Turns the IOSiX firmware-update states into the app's firmware-update broadcast
 * ("com.ut.eld.action.update.firmware.status" with an OperationStatus and/or a progress 0..100),
 * which UpdateFirmwareDialog shows, and keeps the update flags in step.
 */
class FirmwareProgressCollector(private val manager: TelematicsManager) : suspend (FirmwareUpdateState) -> Unit {

    override suspend fun invoke(value: FirmwareUpdateState) {
        Logger2.logDevice("FirmwareProgress", "$value (${manager.javaClass.simpleName})")
        when (value) {
            FirmwareUpdateState.Idle -> {}
            FirmwareUpdateState.Initializing -> {
                FeatureFlags.setFirmwareUpdating(true)
                // runCatching drops any failure to write the preference, so the flag change and
                // the Start broadcast still happen.
                runCatching { Pref.setHasStartedUpdateFirmware(true) }
                // A progress of -1 tells send to leave out the progress extra, so Start goes out
                // with its status alone.
                send(OperationStatus.Start, -1)
            }
            is FirmwareUpdateState.InProgress -> send(OperationStatus.InProgress, value.progress)
            FirmwareUpdateState.Completed -> {
                finished()
                send(OperationStatus.Finish, 100)
            }
            is FirmwareUpdateState.Error, FirmwareUpdateState.FirmwareTimeout -> {
                finished()
                // Error and timeout both go out as Fail, with no progress extra, since -1 skips
                // it.
                send(OperationStatus.Fail, -1)
            }
        }
    }

    private fun finished() {
        FeatureFlags.setFirmwareUpdating(false)
        runCatching { Pref.setHasStartedUpdateFirmware(false) }
    }

    private fun send(status: OperationStatus, progress: Int) {
        val context = manager.context
        val intent = Intent(ACTION).putExtra(ARG_STATUS, status)
        // Only a progress of zero or more is attached; Finish always carries 100, and InProgress
        // carries the state's own value.
        if (progress >= 0) intent.putExtra(ARG_PROGRESS, progress)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    companion object {
        const val ACTION = "com.ut.eld.action.update.firmware.status"
        const val ARG_STATUS = "arg_update_firmware_status"
        const val ARG_PROGRESS = "arg_update_firmware_progress"
    }
}
