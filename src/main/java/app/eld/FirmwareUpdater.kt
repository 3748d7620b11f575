/*
 * Drives a firmware update on the ELD through EldManager and turns the SDK's text notifications
 * into FirmwareUpdateState values published on state. updateFirmware copies the firmware file for
 * the requested version, starts the local update with the private callback and arms a one-minute
 * timer. Every notification re-arms that timer, so the update times out only after a full minute
 * of silence. Notifications are matched by substring, with the block count and uploaded count
 * parsed from fixed offsets. Error and Completed end the update, and release returns everything to
 * Idle.
 */
package app.eld

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import states.FirmwareUpdateState
import com.iosix.eldblelib.EldBleError
import com.iosix.eldblelib.EldFirmwareUpdateCallback
import com.iosix.eldblelib.EldManager
import eld.adapter.EldFileManager2
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Runs the ELD firmware update through the Iosix SDK, tracks its progress and
 * times out when the update callback stays silent.
 */
class FirmwareUpdater(
    private val context: Context,
    private val eldManager: EldManager,
    private val logger: EventLogger?
) {

    /**
     * Backing flow for state; only this class writes it, and callers observe it through the
     * read-only view below.
     */
    private val _state = MutableStateFlow<FirmwareUpdateState>(FirmwareUpdateState.Idle)
    val state: StateFlow<FirmwareUpdateState> = _state

    /**
     * Guards updateFirmware against a second start; written by updateFirmware, the callback and
     * the timeout task.
     */
    @Volatile
    private var updating: Boolean = false
    /**
     * Total taken from the initiating notification; the divisor in getProgress, cleared to 0
     * whenever the update ends.
     */
    private var totalBlocks: Int = 0
    /**
     * Last computed percentage; it survives the end of an update and is what the failure branch of
     * the callback compares with 99.
     */
    private var progress: Int = 0

    private val wasUpdating: Boolean = updating
    private var requestedVersion: Int = 0

    /**
     * Bound to the main looper, so timeoutTask always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs only if UPDATE_TIMEOUT_MS passes with no notification and no cancellation; it publishes
     * FirmwareTimeout and clears the update flags.
     */
    private val timeoutTask = Runnable {
        log("no response from the Firmware Update callback for $UPDATE_TIMEOUT_MS ms")
        _state.value = FirmwareUpdateState.FirmwareTimeout
        resetUpdate()
    }

    /**
     * Parses the firmware notification patterns emitted by the SDK and maps them into
     * [FirmwareUpdateState] transitions.
     */
    private val callback = object : EldFirmwareUpdateCallback() {
        override fun onUpdateNotification(status: String?) {
            super.onUpdateNotification(status)
            log("firmwareUpdateCallback: $status")
            // Re-armed before the null check, so even a null notification counts as activity.
            startTimeout()

            if (status == null) return

            when {
                status.contains("Status: Initiating firmware update ") -> {
                    updateState(FirmwareUpdateState.Initializing)
                    // 35 is the length of "Status: Initiating firmware update ", so the rest of
                    // the string is parsed as the block count; unparsable text yields 0.
                    totalBlocks = getBlocksCount(status)
                }

                status.contains("Status: Bytes Uploaded: ") -> {
                    // Example: with 200 total blocks, "Status: Bytes Uploaded: 50" gives 50 / 200
                    // * 100 = 25.
                    progress = getProgress(status)
                    updateState(FirmwareUpdateState.InProgress(progress))
                }

                status.contains("Status: Update completed") ||
                    status.contains("Status: Update successful") -> {
                    // 100 is published just before Completed; a slow StateFlow collector may see
                    // only the later Completed value.
                    updateState(FirmwareUpdateState.InProgress(PROGRESS_COMPLETE))
                    updateState(FirmwareUpdateState.Completed)
                }

                status.contains("Status: Error disconnect detected") ||
                    status.contains("Status: Update failed") -> {
                    // A disconnect or failure reported when progress is exactly 99 is taken as
                    // success: progress 99 gives Completed, while 98 or 100 gives Error.
                    if (progress != MAX_PROGRESS_BEFORE_COMPLETE) {
                        updateState(
                            FirmwareUpdateState.Error(
                                "An error occurred during performing the firmware update:\n$status"
                            )
                        )
                    } else {
                        updateState(FirmwareUpdateState.Completed)
                    }
                }

                status.contains("Status: Update packet failed to send") -> {
                    updateState(
                        FirmwareUpdateState.Error(
                            "An error occurred during performing the firmware update:\n$status"
                        )
                    )
                }

                else -> log("firmwareUpdateCallback: onUpdateNotification: unknown status: $status")
            }
        }
    }

    /**
     * Cancels the timer before setting Idle, so a pending timeout cannot later replace Idle with
     * FirmwareTimeout.
     */
    fun release() {
        cancelTimeout()
        resetUpdate()
        _state.value = FirmwareUpdateState.Idle
        log("release")
    }

    fun updateFirmware(version: Int) {
        if (updating) {
            log("updateFirmware: skip! Already updating")
            return
        }

        requestedVersion = version
        _state.value = FirmwareUpdateState.Initializing
        // The timer is armed before the copy, so if the copy yields no path the state stays
        // Initializing until the timeout moves it to FirmwareTimeout.
        startTimeout()

        val firmwarePath = EldFileManager2.copyFirmware(requestedVersion, context) ?: ""
        if (firmwarePath.isEmpty()) {
            log("updateFirmware: firmware path is empty")
            return
        }

        // Set before the SDK call; afterwards it stays true only when StartUpdateLocal returns
        // SUCCESS, and other results leave the state and the timer as they are.
        updating = true
        try {
            val result = eldManager.StartUpdateLocal(callback, firmwarePath)
            log("updateFirmware: startUpdateResult $result")
            updating = result == EldBleError.SUCCESS
        } catch (error: Throwable) {
            updating = false
            updateState(
                FirmwareUpdateState.Error(
                    error.message
                        ?: "An exception occurred during starting the firmware update process."
                )
            )
            log("updateFirmware: exception during call in StartUpdateLocal $error")
        }
    }

    private fun startTimeout() {
        // Removing first keeps at most one pending timeout.
        cancelTimeout()
        handler.postDelayed(timeoutTask, UPDATE_TIMEOUT_MS)
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutTask)
    }

    private fun resetUpdate() {
        updating = false
        totalBlocks = 0
    }

    private fun getBlocksCount(status: String): Int {
        val startIndex = 35
        return runCatching {
            val blocksCount = status.substring(startIndex).toIntOrNull() ?: 0
            log("getBlocksCount: $blocksCount")
            blocksCount
        }.getOrDefault(0)
    }

    private fun getBytesUploaded(status: String): Int {
        return runCatching {
            status.substring(24).toIntOrNull() ?: 0
        }.getOrDefault(0)
    }

    /**
     * Divides as Double so the fraction is not truncated to 0 before scaling by 100.
     */
    private fun getProgress(status: String): Int {
        val bytesUploaded = getBytesUploaded(status)
        return ((bytesUploaded.toDouble() / totalBlocks) * 100).toInt()
    }

    /**
     * Prefixes the thread id to the logcat line and forwards the bare message to the optional
     * logger.
     */
    private fun log(msg: String) {
        Log.d("IosixFirmwareUpdater", "[${Thread.currentThread().id}]: $msg")
        logger?.log(msg)
    }

    private fun updateState(newState: FirmwareUpdateState) {
        _state.value = newState
        // Error and Completed are terminal. progress keeps its last value until the next
        // progress notification.
        when (newState) {
            is FirmwareUpdateState.Error,
            FirmwareUpdateState.Completed -> {
                updating = false
                totalBlocks = 0
                cancelTimeout()
            }
            else -> Unit
        }
    }

    companion object {
        private const val PROGRESS_COMPLETE = 100
        private const val MAX_PROGRESS_BEFORE_COMPLETE = 99
        /**
         * One minute, that is 60,000 ms.
         */
        private val UPDATE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1)
    }
}
