/*
 * Adapts the PacificWrapper's flows to the DeviceConnectionListener and the DataListener. connect
 * starts three collectors in the process lifecycle scope, once until release, and then asks the
 * wrapper to connect. State changes are forwarded only when they differ from the last one. Cache
 * progress and non-empty record batches go to the history callbacks, and device info goes through
 * DeviceInfoForwarder. The wrapper's engine on/off callback sends a telemetry push carrying the
 * latest device info. release drops both listeners, cancels the collectors and resets the last
 * state, so a later connect starts fresh.
 */
package pacific

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.pacific.PacificWrapper
import devices.DeviceInfo
import eld.adapter.AdapterType
import eld.adapter.DeviceConnectionListener
import eld.adapter.Logger2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import states.AdapterState
import states.CacheState
import telemetry.DeviceInfoForwarder
import telemetry.TelemetryPush
import vehicle.DataListener

/**
 * The PacificTrack adapter as DevicesService drives it, over app.pacific.PacificWrapper: link
 * states go to the DeviceConnectionListener (connecting → onConnecting, connected →
 * onConnected, lost → onDisconnected with reconnect), live values, stored-history records and
 * telemetry snapshots (engine on/off) to the DataListener.
 */
class PacificProvider(context: Context) {

    /**
     * Uses the application context when there is one and otherwise the given context; the lambda
     * routes engine triggers to onTelemetryTrigger.
     */
    private val wrapper = PacificWrapper(context.applicationContext ?: context) { engineOn -> onTelemetryTrigger(engineOn) }

    /**
     * Volatile because the listeners are set by callers and read from the collectors and the
     * wrapper callback; a null listener makes each handler drop its input.
     */
    @Volatile private var connectionListener: DeviceConnectionListener? = null
    @Volatile private var dataListener: DataListener? = null
    private var jobs: List<Job> = emptyList()
    private var lastState: AdapterState? = null

    fun setConnectionListener(listener: DeviceConnectionListener?) {
        connectionListener = listener
    }

    fun setDataListener(listener: DataListener?) {
        dataListener = listener
    }

    fun connect(device: BluetoothDevice) {
        observe()
        wrapper.connect(device)
    }

    fun disconnect() {
        // Failures while disconnecting are logged, not rethrown, so release always completes.
        runCatching { wrapper.disconnect() }.onFailure { Logger2.logError(TAG, "disconnect: $it") }
    }

    /** Disconnects and stops reporting for good. */
    fun release() {
        connectionListener = null
        dataListener = null
        jobs.forEach { it.cancel() }
        jobs = emptyList()
        lastState = null
        disconnect()
    }

    /** PacificTrack trackers update their firmware by themselves; the answer is only logged. */
    fun confirmFirmwareUpdate(isConfirmed: Boolean) {
        Logger2.logDevice(TAG, "confirmFirmwareUpdate $isConfirmed (tracker updates itself)")
    }

    private fun observe() {
        // Collectors start only once; later connects reuse them until release empties jobs.
        if (jobs.isNotEmpty()) return
        val scope = ProcessLifecycleOwner.get().lifecycleScope
        jobs = listOf(
            scope.launch { wrapper.state.collect { onState(it) } },
            scope.launch { wrapper.getRecordState().collect { onRecords(it) } },
            scope.launch { wrapper.getEvents().collect { onValues(it) } },
        )
    }

    private fun onState(state: AdapterState) {
        if (state == lastState) return
        lastState = state
        // lastState is updated even without a listener, so a state that arrived while none was set
        // is not replayed later.
        val listener = connectionListener ?: return
        when (state) {
            is AdapterState.AdapterConnecting -> listener.onConnecting(AdapterType.PacificTrack)
            is AdapterState.AdapterConnected -> listener.onConnected(AdapterType.PacificTrack)
            is AdapterState.AdapterDisconnected -> listener.onDisconnected(AdapterType.PacificTrack, true)
            is AdapterState.AdapterIdle -> {}
        }
    }

    private fun onRecords(state: CacheState) {
        val listener = dataListener ?: return
        // The same progress value is passed as both arguments.
        when (state) {
            is CacheState.Progress -> listener.onHistoryProgress(state.progress, state.progress)
            is CacheState.CacheRecords -> if (state.records.isNotEmpty()) listener.onHistory(state.records)
            else -> {}
        }
    }

    private fun onValues(info: DeviceInfo) {
        val listener = dataListener ?: return
        DeviceInfoForwarder.forward(info, listener)
    }

    private fun onTelemetryTrigger(engineOn: Boolean) {
        val listener = dataListener ?: return
        Logger2.logDevice(TAG, "telemetry push, engine on=$engineOn")
        // Sends the wrapper's current device info whatever the engine state; engineOn is only
        // logged.
        listener.onTelemetryPush(TelemetryPush(AdapterType.PacificTrack, wrapper.getEvents().value))
    }

    companion object {
        private const val TAG = "PacificProvider"
    }
}
