/*
 * Wraps an EldWrapper and a lazily created BleGattManager behind connect, firmware, calibration
 * and release calls, and turns the wrapper's state flows into listener callbacks. Construction
 * starts four collectors in the process lifecycle scope: adapter state goes to stateListener,
 * cache state goes to recordListener, firmware progress goes to a FirmwareProgressCollector, and
 * device info goes to a throttled raw-data log. The listeners are read at each emission, so they
 * may be set after construction. However, start hands the current recordListener to the reader, so
 * setDataListener must come before start for the reader to get it.
 */
package app.eld

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import eld.adapter.DeviceConnectionListener
import eld.adapter.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import states.AdapterState
import states.CacheState
import states.FirmwareUpdateState
import devices.DeviceInfo
import telemetry.BleGattManager
import telemetry.TelematicsData
import vehicle.DataListener
import vehicle.DeviceMode

class TelematicsManager(internal val context: Context, private val logger: EventLogger?) {

    companion object {
        private val TAG = TelematicsManager::class.java.simpleName
    }

    private val service: EldWrapper = EldWrapper(context, logger)

    /**
     * The reader is built on first use. start, release and stop all touch it, so a stop without an
     * earlier start still creates an instance.
     */
    private val reader: BleGattManager by lazy {
        BleGattManager(context).apply {
            setLogger(logger)
        }
    }
    /**
     * This is a getter, so each access reads the process-wide lifecycle scope. Collectors launched
     * here live with the process rather than with this manager, and release does not cancel them.
     */
    private val processScope: CoroutineScope get() = ProcessLifecycleOwner.get().lifecycleScope

    val statusFlow: StateFlow<FirmwareUpdateState>  = service.firmwareUpdaterState
    val connectionState: StateFlow<AdapterState> = service.adapterState
    val deviceInfoFlow: StateFlow<DeviceInfo> = service.firmwareStatus

    private var mode: DeviceMode = DeviceMode.Na

    var recordListener: DataListener? = null
    var stateListener: DeviceConnectionListener? = null

    init {
        collectConnectionState()
        collectCachedRecords()
        collectDiagnostics()
        collectDeviceInfo()
    }

    /**
     * Writes to logcat with the calling thread id and, when a logger was injected, to the
     * EventLogger as well.
     */
    private fun log(msg: String) {
        Log.d(TAG, "[${Thread.currentThread().id}]: $msg")
        logger?.log(msg)
    }

    private fun collectCachedRecords() {
        processScope.launch {
            service.cacheState.collectLatest {
                log("wrapper cachedRecordsState " + it)
                when(it) {
                    is CacheState.Progress -> if(!service.isCachedReadDone) {
                        recordListener?.onHistoryProgress(0, it.progress)
                    }
                    is CacheState.CacheRecords -> {
                        recordListener?.onHistory(it.records)
                    }
                }
            }
        }
    }

    private fun collectConnectionState() {
        processScope.launch {
            service.adapterState.collectLatest { state ->
                log("wrapper state " + state)
                when (state) {
                    is AdapterState.AdapterConnected -> stateListener?.onConnected(state.device)
                    is AdapterState.AdapterConnecting -> {
                        stateListener?.onConnecting(state.device)
                    }
                    is AdapterState.AdapterDisconnected -> {
                        // Every disconnect is reported with true as the second argument.
                        stateListener?.onDisconnected(state.device, true)
                    }
                    is AdapterState.AdapterIdle -> {}
                }
            }
        }
    }

    private fun collectDiagnostics() {
        processScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher. collectLatest cancels the handling of a value if a newer
            // one arrives before that handling ends.
            service.firmwareProgress.collectLatest(FirmwareProgressCollector(this@TelematicsManager))
        }
    }

    // The names DevicesService drives the IOSiX provider by.
    fun connect(device: BluetoothDevice?) = start(device)
    fun setConnectionListener(listener: DeviceConnectionListener?) { stateListener = listener }
    fun setDataListener(listener: DataListener?) { recordListener = listener }
    fun confirmFirmwareUpdate(isConfirmed: Boolean) = onConfirmation(isConfirmed)
    fun updateFirmware(version: Int) = setProtocolVersion(version)

    fun setProtocolVersion(version: Int) {
        service.updateFirmware(version)
    }

    fun onConfirmation(isConfirmed: Boolean) {
        if (isConfirmed) {
            service.confirmFirmwareAutoUpdate()
        } else {
            service.declineFirmwareAutoUpdate()
        }
    }

    fun refresh() {
        service.resetFirmwareUpdater()
    }

    /**
     * The listeners and the reader callback are cleared before stop. This way nothing raised while
     * disconnecting reaches a caller that has already released.
     */
    fun release() {
        log("release")
        stateListener = null
        recordListener = null
        reader.setCallback(null)
        stop()
    }

    private fun collectDeviceInfo() {
        // The timestamp is taken before launch, so a value that arrives within 5 seconds of
        // construction is not logged. After that, values at 6 s and 8 s log only the one at 6 s,
        // because the window restarts at each logged value.
        var lastLogMs = System.currentTimeMillis()
        processScope.launch(Dispatchers.IO) {
            service.firmwareStatus.collectLatest { info ->
                val now = System.currentTimeMillis()

                // Проверяем, прошло ли с последнего лога 5 секунд
                if (now - lastLogMs >= 5_000) {
                    lastLogMs = System.currentTimeMillis()

                    Logger2.logRawData("", info.toString())

                }
            }
        }
    }

    fun setupEngineHours(value: Int) = service.setupEngineHours(value)
    fun setupOdometer(value: Int) = service.setupOdometer(value)

    fun start(device: BluetoothDevice?) {

        // A null device is ignored before anything is logged or the wrapper is touched.
        if(device == null) return
        log("start")

        service.connect(device)
        // The reader gets the listener held at this moment. A listener set later through
        // setDataListener reaches the reader only on the next start.
        reader.setCallback(recordListener)

    }

    fun stop() {
        log("stop")
        reader.disconnect()
        service.disconnect()
        // TelematicsData is cleared after both disconnects, so readings from this session are not
        // kept for the next one.
        TelematicsData.reset()
    }
}
