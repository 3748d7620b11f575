/*
 * Wraps an ELD Bluetooth manager so that the rest of the app sees one adapter-state flow and a few
 * setup calls. connect() opens a session that subscribes only to data records. The first data
 * record runs performInit, which parses the firmware version, publishes AdapterConnected, sets the
 * time if needed and switches the subscription to buffer and cached records. When the cache reader
 * reports CacheRecords, the cache observer sets the recording interval, waits, and subscribes to
 * every record type. Only after that can a firmware update be offered. Every disconnect clears the
 * session flags through setAdapterState, so the next connection repeats this order.
 */
package app.eld

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.iosix.eldblelib.EldBleConnectionStateChangeCallback
import com.iosix.eldblelib.EldBleDataCallback
import com.iosix.eldblelib.EldBleError
import com.iosix.eldblelib.EldBroadcast
import com.iosix.eldblelib.EldBroadcastTypes
import com.iosix.eldblelib.EldDataRecord
import com.iosix.eldblelib.EldDtcCallback
import com.iosix.eldblelib.EldManager
import com.iosix.eldblelib.EldParameterTypes
import com.ut.eld.shared.Pref
import devices.ConnectionStateFormatter
import devices.DeviceInfo
import eld.adapter.AdapterState
import eld.adapter.AdapterType
import eld.adapter.FeatureFlags
import java.util.EnumSet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import records.RecordFilter
import states.AdapterState.AdapterConnected
import states.AdapterState.AdapterConnecting
import states.AdapterState.AdapterDisconnected
import states.AdapterState.AdapterIdle
import states.CacheState
import states.CacheState.CacheRecords
import states.CacheState.CacheTimeout
import states.FirmwareUpdateState

/**
 * Wraps the IOSiX EldManager: connection handling, initialization,
 * firmware updates and forwarding of received records.
 */
class EldWrapper(
    private val context: Context,
    private val logger: EventLogger?
) {

    /**
     * Built on first use, so no manager exists until a member that needs it is read.
     */
    private val eldManager by lazy {
        EldManager.GetEldManager(context, IOSIX_API_KEY)
    }

    /**
     * The cache reader and the firmware updater share the lazy manager and are also built on first
     * access.
     */
    private val cacheReader by lazy { RecordCacheReader(eldManager, logger) }
    private val firmwareUpdater by lazy { FirmwareUpdater(context, eldManager, logger) }

    // --- Sub-components ---
    private val firmwareStatusMonitor = FirmwareStatusMonitor(::tryResetEld)
    private val recordSink = RecordSink()
    private val recordStore = RecordStore()

    /**
     * Starts at AdapterIdle. It is written only through setAdapterState, so session resets always
     * run before a Disconnected value is published.
     */
    private val adapterStateFlow = MutableStateFlow<states.AdapterState>(AdapterIdle(DEVICE))
    val adapterState: StateFlow<states.AdapterState> = adapterStateFlow

    /**
     * These getters delegate to the sub-components; reading cacheState or firmwareUpdaterState
     * builds the lazy reader or updater.
     */
    val cacheState: StateFlow<CacheState> get() = cacheReader.state
    val firmwareUpdaterState: StateFlow<FirmwareUpdateState> get() = firmwareUpdater.state
    val firmwareStatus: StateFlow<DeviceInfo> get() = firmwareStatusMonitor.status()
    val deviceInfo: StateFlow<DeviceInfo> get() = firmwareStatusMonitor.deviceInfo()

    // --- Flags ---
    @Volatile
    private var initialized = false

    @Volatile
    private var initializing = false

    /**
     * Set when a SetRecordingInterval attempt fails. While it stays true, the data callback
     * retries on every record after init.
     */
    @Volatile
    private var recordingIntervalFailed = false

    /**
     * Raised by performInit and cleared by notifyFirmwareUpdateAvailable, so the update offer is
     * made at most once per session.
     */
    @Volatile
    private var firmwareUpdateAvailable = false
    /**
     * Set by the cache observer after the full subscription is in place. It gates both the
     * firmware-update offer and the cache observer's one-time setup.
     */
    private var cachedReadDone = false

    @Volatile
    private var timeSetFailed = false

    /**
     * Stays -1 until performInit parses a number from the last field of the first data record.
     */
    private var firmwareVersion: Int = -1
    private var firmwareVersionString: String = ""
    private var targetFirmwareVersion: Int = TARGET_FIRMWARE_VERSION
    private var firmwareUpdateDeclined = false

    /**
     * Device MAC with its colons removed; record logging and RecordStore receive it with each
     * record.
     */
    private var deviceAddress: String = ""

    // Debug timer state
    private var lastDebugRequestMs = -1L

    // --- Watchdog ---
    private val watchdogDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * -1 means the watchdog was never reset in this session or the last reset failed, so the next
     * record resets it at once.
     */
    private var lastWatchdogResetMs = -1L
    /**
     * Resolved on each access to the process lifecycle scope, so launched observers and watchdog
     * jobs live as long as the process lifecycle.
     */
    private val coroutineScope: CoroutineScope
        get() = ProcessLifecycleOwner.get().lifecycleScope


    // --- Callbacks ---
    private val dataCallback = object : EldBleDataCallback {
        // Every record is logged first, even when it is then dropped because the adapter is not
        // connected.
        override fun OnDataRecord(
            dataRec: EldBroadcast?,
            recordType: EldBroadcastTypes?
        ) {
            RecordLogger.log(deviceAddress, dataRec)

            if (adapterState.value !is AdapterConnected) {
                log("OnDataRecord: skipping due to no connection!")
                return
            }

            // Until init succeeds, records only feed performInit. initialized turns true whenever
            // performInit returns with initializing cleared, which also happens when the record is
            // not a data record.
            if (!initialized) {
                performInit(dataRec, recordType)
                initialized = !initializing
            } else {
                // Failed time and interval settings are retried on each later record until one
                // attempt returns SUCCESS.
                if (timeSetFailed) trySetTime()
                if (recordingIntervalFailed) trySetRecordingInterval()

                // --- Delegate to Sub-components ---
                cacheReader.onBroadcast(dataRec, recordType)
                firmwareStatusMonitor.onBroadcast(dataRec, recordType)
                recordStore.store(dataRec, recordType, deviceAddress)
                trackEngineActivity(dataRec, recordType)
                // A debug request pushed from Settings goes out with the next record.
                if (Pref.popRequestDebugIOSiX()) requestDebugData()
                recordSink.accept(dataRec, recordType)

                // Checked on every record, but it only fires once the cache read is done and the
                // flag is set.
                checkFirmwareUpdateNeeded()
            }

            // Ping watchdog
            resetWatchDog()
        }
    }

    /**
     * Only CONNECTED and DISCONNECTED change the state; other Bluetooth states are just logged.
     */
    private val connectionCallback = object : EldBleConnectionStateChangeCallback() {
        override fun onConnectionStateChange(newState: Int) {
            log("onConnectionStateChange: ${ConnectionStateFormatter.format(newState)}")
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    setAdapterState(AdapterConnected(DEVICE))
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    setAdapterState(AdapterDisconnected(DEVICE))
                }
            }
        }
    }

    /**
     * Runs the base handler first, then logs the status and payload.
     */
    private val dtcCallback = object : EldDtcCallback() {
        override fun onDtcDetected(status: String?, jsonString: String?) {
            super.onDtcDetected(status, jsonString)
            log("onDtcDetected: $status -> $jsonString")
        }
    }

    // --- Reactive Triggers ---
    init {
        // Both observers start at construction and keep running in the process scope, across
        // connections.
        startObservingCacheState()
        startObservingFirmwareUpdater()
    }

    // Marks the adapter disconnected when the manager reports that it is not connected.
    private fun checkDisconnected(error: EldBleError): EldBleError {
        // Corrects a stale Connected state when a manager call reports ELD_NOT_CONNECTED. The
        // error is returned unchanged so callers can still compare it.
        if (error == EldBleError.ELD_NOT_CONNECTED && adapterState.value is AdapterConnected) {
            log("checkDisconnected: Local state fixed (Disconnected). Was ${adapterState.value}")
            setAdapterState(AdapterDisconnected(DEVICE))
        }
        return error
    }

    /**
     * All four conditions must hold: not declined, flagged by init, cached read done, and no
     * firmware progress yet (exactly 0.0).
     */
    private fun checkFirmwareUpdateNeeded() {
        if (!firmwareUpdateDeclined &&
            firmwareUpdateAvailable &&
            isCachedReadDoneState() &&
            firmwareStatus.value.progress() == 0.0
        ) {
            notifyFirmwareUpdateAvailable()
        }
    }

    /**
     * Reads the manager's private managerState field by reflection and compares its text with
     * MANAGER_DISCONNECTED. This catches a disconnect that no callback reported before connect or
     * disconnect decides what to do.
     */
    private fun checkManagerConnectionState() {
        val field = eldManager.javaClass.getDeclaredField("managerState")
        field.isAccessible = true
        val state = field.get(eldManager)
        val stateString = state?.toString()
        if (stateString == "MANAGER_DISCONNECTED" && adapterState.value is AdapterConnected) {
            setAdapterState(AdapterDisconnected(DEVICE))
            log("checkManagerConnectionState: $stateString")
        }
    }

    /**
     * Sets the device time when the initial record carries no time values.
     * @param firmware Firmware version itself
     * @param dataList Fields of the initial data record
     */
    private fun verifyTime(firmware: Int, dataList: List<String>) {
        // Only firmware at or above 0x13D is checked. Fields 9 and 10 of the split record are
        // read; if either is missing or empty, the time is set. For example, a record with only 8
        // fields triggers trySetTime.
        if (firmware >= 0x13D) {
            val lastResult: Result<Unit> = runCatching {
                val time1 = dataList.getOrNull(9) ?: ""
                val time2 = dataList.getOrNull(10) ?: ""
                log("verifyTime: time1 $time1")
                log("verifyTime: time2 $time2")
                if (time1.isEmpty() || time2.isEmpty()) {
                    log("verifyTime: setting time!")
                    trySetTime()
                }
            }
            log("verifyTime: without exception? ${lastResult.isSuccess}")
            if (lastResult.isFailure) {
                log("verifyTime: Failure ${lastResult.exceptionOrNull()}")
            }
        }
    }

    /**
     * Each parameter is enabled separately, so one failure or exception does not stop the rest.
     */
    private fun enableAdditionalParams(vararg params: EldParameterTypes) {
        for (param in params) {
            val result = runCatching {
                checkDisconnected(eldManager.EnableAdditionalParameters(param))
            }
            log("enableAdditionalParams -> ${param} -> Is Success -> ${result.isSuccess}")
            if (result.isFailure) {
                log("enableAdditionalParams: failure: ${result.exceptionOrNull()}")
            }
        }
    }

    /**
     * Engine hours and odometer writes are allowed for V5 adapters or firmware 0x140 and above.
     */
    private fun supportsEngineHours(): Boolean = AdapterState.isV5Adapter() || firmwareVersion >= 0x140

    private fun isRpmTrackingEnabled(): Boolean {
        return FeatureFlags.isRpmTrackingEnabled()
    }

    private fun isFirmwareAutoUpdateOn(): Boolean {
        return FeatureFlags.isFirmwareAutoUpdateOn()
    }

    private fun log(message: String) {
        logger?.log("IosixWrapperV2: $message")
    }

    /**
     * Clears the availability flag and releases the updater before publishing the Connected copy
     * with updateAvailable set to true. A state other than Connected gets no update.
     */
    private fun notifyFirmwareUpdateAvailable() = synchronized(this) {
        synchronized(this@EldWrapper) {
            log("notifyFirmwareUpdateAvailable!")
            firmwareUpdateAvailable = false
            firmwareUpdater.release()
            val current = adapterState.value
            if (current is AdapterConnected) {
                setAdapterState(current.copy(updateAvailable = true))
            }
        }
    }

    private fun setAdapterState(state: states.AdapterState) {
        // The reset runs before the new value is published, so anything that reacts to
        // Disconnected already sees cleared flags and a restarted cache reader.
        if (state is AdapterDisconnected) resetSessionState()
        adapterStateFlow.value = state
        log("setAdapterState: $state")
    }

    /**
     * collectLatest cancels the block when a new cache state arrives, so a new emission during the
     * 1.5 second wait aborts the subscription step and cachedReadDone stays false.
     */
    private fun startObservingCacheState() {
        coroutineScope.launch {
            cacheState.collectLatest {
                if (it is CacheRecords && !cachedReadDone) {
                    log("done reading cached events ${it.records().size}")

                    trySetRecordingInterval()

                    log("wait 1.5 sec")
                    delay(1500)
                    subscribeToAllEvents()
                    cachedReadDone = true
                } else if (it is CacheTimeout) {
                    // Calls DisconnectEld directly, not disconnect(), so the adapter state is not
                    // changed here.
                    log("timeout while reading Records! Disconnect eld!")
                    eldManager.DisconnectEld()
                }
            }
        }
    }

    /**
     * A firmware update timeout ends the session through disconnect(), which also publishes
     * Disconnected.
     */
    private fun startObservingFirmwareUpdater() {
        coroutineScope.launch {
            firmwareUpdaterState.collectLatest {
                log("observeFirmwareUpdater: $it")
                if (it is FirmwareUpdateState.FirmwareTimeout) {
                    log("observeFirmwareUpdater: disconnecting due to firmware update timeout!")
                    disconnect()
                }
            }
        }
    }

    /**
     * Restores per-session defaults, including the target firmware version and the declined
     * choice, so each new connection is judged afresh.
     */
    private fun resetSessionState() {
        lastWatchdogResetMs = -1L
        targetFirmwareVersion = TARGET_FIRMWARE_VERSION
        cachedReadDone = false
        initialized = false
        initializing = false
        firmwareUpdateDeclined = false
        cacheReader.restart()
        firmwareUpdateAvailable = false
    }

    private fun performInit(dataRec: EldBroadcast?, recordType: EldBroadcastTypes?) {
        // The initializing guard keeps a second data record from starting init while one is in
        // progress; non-data records pass through untouched.
        if (!initializing && recordType == EldBroadcastTypes.ELD_DATA_RECORD) {
            if (dataRec is EldDataRecord) {
                initializing = true
                val broadcastString = dataRec.getBroadcastString() ?: ""
                // The prefix is stripped and the fields are split on commas. The last field is the
                // firmware version, so "Data: x,y,349" gives 349, and a non-numeric last field
                // gives -1.
                val split = broadcastString
                    .replace(DEVICE_DATA_PREFIX, "").trim().split(",")
                val firmwareVStr = split.getOrElse(split.size - 1) { "" }
                firmwareVersionString = firmwareVStr

                firmwareVersion = firmwareVStr.toIntOrNull() ?: -1

                log(
                    "performInit: firmware $firmwareVersion, " +
                            "isFirmwareAutoUpdateOn ${isFirmwareAutoUpdateOn()}, " +
                            "userDeclinedFirmwareUpdate $firmwareUpdateDeclined"
                )

                // A version that fails to parse (-1) marks the adapter as V5.
                AdapterState.setV5Adapter(firmwareVersion == -1)
                AdapterState.setFirmwareVersion(firmwareVersionString)

                // For example, firmware 340 with the default target 349 is flagged for an update
                // when auto-update is on and not declined. A version of 0 or -1 is never flagged.
                if (isFirmwareAutoUpdateOn() && !firmwareUpdateDeclined && firmwareVersion > 0 && firmwareVersion != targetFirmwareVersion) {
                    log("performInit: need to update Firmware")
                    firmwareUpdateAvailable = true
                }
                log("performInit: NO need for Firmware update")
                setAdapterState(AdapterConnected(DEVICE, firmwareVersionString))

                verifyTime(firmwareVersion, split)

                // This replaces the data-only subscription made by connect with buffer and cached
                // records, so the cache reader can collect stored records.
                updateSubscribedRecordTypes(DEVICE_CACHED_RECORD_TYPES)

                initializing = false
            } else {
                log("performInit: Null record")
            }
        }
    }

    /**
     * Runs on a single-thread dispatcher. For example, with the last reset at 1,000 ms, a record
     * at 8,000 ms does nothing and one at 11,000 ms resets, because the timeout is 10,000 ms.
     */
    private fun resetWatchDog() {
        coroutineScope.launch(watchdogDispatcher) {
            if (lastWatchdogResetMs == -1L || System.currentTimeMillis() - lastWatchdogResetMs >= WATCHDOG_TIMEOUT_MS) {
                log("resetWatchDog: start")
                runCatching {
                    eldManager.ResetBleWatchdog()
                }.onSuccess {
                    lastWatchdogResetMs = System.currentTimeMillis()
                    log("resetWatchDog: success")
                }.onFailure {
                    log("resetWatchDog: $it")
                    lastWatchdogResetMs = -1L
                }
            }
        }
    }

    private fun trackEngineActivity(record: EldBroadcast?, type: EldBroadcastTypes?) {
        // Acts only on data records and only when RPM tracking is enabled.
        if (!isRpmTrackingEnabled() || type != EldBroadcastTypes.ELD_DATA_RECORD || record !is EldDataRecord) return

        when {
            // The branches are checked in order, so rpm 0 with speed 5 counts as moving. The timer
            // is cleared only when rpm is 0.0 and speed is not above 0.
            record.rpm > 0 || record.speed > 0 -> requestDebugDataIfDue()
            record.rpm == 0.0 -> lastDebugRequestMs = -1L // Engine stopped, reset to debug immediately on next start
        }
    }

    private fun requestDebugDataIfDue() {
        val now = System.currentTimeMillis()
        val lastCached = lastDebugRequestMs

        // The backdated value is overwritten at once below; either way, the first request after a
        // reset goes out immediately.
        if (lastCached == -1L) {
            // Backdate so that the first request goes out right away.
            lastDebugRequestMs = now - DEBUG_REQUEST_INTERVAL_MS - 15000
        } else if (lastCached + DEBUG_REQUEST_INTERVAL_MS > now) {
            return
        }

        lastDebugRequestMs = now
        requestDebugData()
    }

    /**
     * Exceptions are swallowed. A NOT_CONNECTED result still corrects the adapter state through
     * checkDisconnected.
     */
    private fun requestDebugData() {
        runCatching {
            val result = eldManager.RequestDebugData()
            log("scheduledDebugRequest: ${checkDisconnected(result)}")
        }.also {
            log("scheduledDebugRequest: done -> ${it.isSuccess}")
        }
    }

    /**
     * Adds data, fuel, diagnostic, engine and transmission records to the subscription, then extra
     * parameters, then DTC reporting.
     */
    private fun subscribeToAllEvents() {
        log("subscribeToAllEvents")
        updateSubscribedRecordTypes(DEVICE_ALL_RECORD_TYPES)

        enableAdditionalParams(
            EldParameterTypes.FUEL_PARAMETERS,
            EldParameterTypes.ENGINE_PARAMETERS,
            EldParameterTypes.TRANSMISSION_PARAMETERS,
            EldParameterTypes.DIAGNOSTIC_PARAMETERS,
        )

        val result = runCatching {
            checkDisconnected(eldManager.EnableDTCData(dtcCallback))
        }
        log("subscribeToAllRecords: dtcResult: $result")
    }

    /**
     * Exceptions from the reset are only logged, so the monitor that calls this never sees them.
     */
    private fun tryResetEld() {
        val result = runCatching {
            log("tryResetEld: START")
            val status = eldManager.ResetEld()
            log("tryResetEld: ${checkDisconnected(status)}")
        }
        if (result.isFailure) {
            log("tryResetEld: ${result.exceptionOrNull()}")
        }
    }

    private fun trySetRecordingInterval() {
        val result: Result<Unit> = runCatching {
            val status = checkDisconnected(eldManager.SetRecordingInterval(RECORDING_INTERVAL))
            log("setRecordingInterval: $status")
            // Any status other than SUCCESS keeps the retry flag set; an exception also sets it.
            recordingIntervalFailed = status != EldBleError.SUCCESS
        }
        log("setRecordingInterval: without exception ${result.isSuccess}")
        if (result.isFailure) {
            recordingIntervalFailed = true
            log("setRecordingInterval: failure ${result.exceptionOrNull()}")
        }
    }

    private fun trySetTime() {
        // Skipped entirely below firmware 0x13D, which also includes the unparsed -1, so
        // timeSetFailed is never raised for such devices.
        if (firmwareVersion >= 0x13D) {
            val result = runCatching {
                val status = eldManager.SetTime(RecordFilter.toEldTime(System.currentTimeMillis()))
                val handledStatus = checkDisconnected(status)
                log("trySetTime: SetTime -> $handledStatus")
                timeSetFailed = handledStatus != EldBleError.SUCCESS
            }
            if (result.isFailure) {
                timeSetFailed = true
                log("trySetTime: exception ${result.exceptionOrNull()}")
            }
        }
    }

    /**
     * Only thrown exceptions count as failure here; the returned status is not checked.
     */
    private fun updateSubscribedRecordTypes(types: EnumSet<EldBroadcastTypes>) {
        val result = runCatching {
            eldManager.UpdateSubscribedRecordTypes(types)
        }
        log("updateSubscribedRecordTypes: Success? ${result.isSuccess}")
    }

    /** Releases the firmware updater. **/
    fun resetFirmwareUpdater() {
        firmwareUpdater.release()
    }

    fun confirmFirmwareAutoUpdate() {
        log("confirmFirmwareAutoUpdate")
        // Uses the session's target, which is the default unless updateFirmware set another.
        updateFirmware(targetFirmwareVersion)
    }

    fun connect(device: BluetoothDevice) {
        // The manager state is checked first, so a stale Connected state does not block a
        // reconnect.
        checkManagerConnectionState()
        if (adapterState.value is AdapterConnected) {
            log("connect: skip. Connected")
            return
        }
        deviceAddress = device.address.replace(":", "")
        log("connect: ${device.name}: ${device.address}")
        // Connecting is published before ConnectToEld, and the connection callback later moves the
        // state to Connected or Disconnected.
        setAdapterState(AdapterConnecting(DEVICE))
        log("connect: call ConnectToEld")
        val status = eldManager.ConnectToEld(
            dataCallback,
            DEVICE_DATA_RECORD_TYPES,
            connectionCallback,
            device
        )
        log("connect: status: $status")
        // On a failed connect, DisconnectEld is called only when the state already reads
        // Connected.
        if (status != EldBleError.SUCCESS) {
            if (adapterState.value is AdapterConnected) {
                val resultDisconnect = eldManager.DisconnectEld()
                log("connect: disconnectStatus $resultDisconnect")
            }
        }
    }

    fun declineFirmwareAutoUpdate() {
        log("declineFirmwareAutoUpdate")
        // Clears initializing as well as marking the decline. The decline lasts until the next
        // disconnect resets it.
        initializing = false
        firmwareUpdateDeclined = true

        adapterState.value.let { current ->
            if (current is AdapterConnected) {
                setAdapterState(current.copy(updateAvailable = false))
            }
        }
    }

    fun disconnect() {
        checkManagerConnectionState()
        if (adapterState.value is AdapterDisconnected) {
            log("disconnect: already disconnected!")
            return
        }
        // Disconnected is published only when DisconnectEld did not throw, whatever status it
        // returned; a NOT_CONNECTED status may already have set it.
        val result = runCatching {
            val status = eldManager.DisconnectEld()
            log("disconnect: ${checkDisconnected(status)}")
        }
        if (result.isFailure) {
            log("disconnect: ${result.exceptionOrNull()}")
        } else {
            setAdapterState(AdapterDisconnected(DEVICE))
        }
    }

    /**
     * isCachedReadDone and isCachedReadDoneState both return the same field.
     */
    val isCachedReadDone: Boolean get() = cachedReadDone
    val firmwareProgress: StateFlow<FirmwareUpdateState> get() = firmwareUpdaterState

    fun isCachedReadDoneState(): Boolean {
        return cachedReadDone
    }

    /** Sets the engine hours on the device. **/
    fun setupEngineHours(value: Int): Result<Boolean> {
        // The Result is a failure only on an exception. The value is true for SUCCESS and false
        // for a failed status or an unsupported adapter.
        val result = runCatching {
            if (supportsEngineHours()) {
                val status = eldManager.SetEngineHours(value)
                val handledStatus = checkDisconnected(status)
                log("setupEngineHrs: $handledStatus")
                handledStatus == EldBleError.SUCCESS
            } else {
                log("setupEngineHrs: device doesn't support engine hours set: Current firmware $firmwareVersion, IS V5 ${AdapterState.isV5Adapter()}")
                false
            }
        }
        if (result.isFailure) {
            log("setupEngineHrs: ${result.exceptionOrNull()}")
        }
        return result
    }

    /** Sets the device odometer from a value in miles. **/
    fun setupOdometer(valueMiles: Int): Result<Boolean> {
        val result = runCatching {
            // The float product is truncated by toInt, so 100 miles gives 160.9344 and then 160
            // km.
            val km = valueMiles * MILES_TO_KILOMETERS
            log("setupOdometer: to $km km, $valueMiles mi")
            if (supportsEngineHours()) {
                val status = eldManager.SetOdometer(km.toInt())
                val handledStatus = checkDisconnected(status)
                log("setupOdometer: $handledStatus")
                handledStatus == EldBleError.SUCCESS
            } else {
                log("setupOdometer: device doesn't support odometer set: Current firmware $firmwareVersion, IS V5 ${AdapterState.isV5Adapter()}")
                false
            }
        }
        if (result.isFailure) {
            log("setupOdometer: ${result.exceptionOrNull()}")
        }
        return result
    }

    /**
     * Ignores targets of 0 or below. The target is stored so that a later performInit in the same
     * session compares against it.
     */
    fun updateFirmware(targetVersion: Int) {
        if (targetVersion <= 0) {
            return
        }
        val current = adapterState.value
        if (current is AdapterConnected) {
            targetFirmwareVersion = targetVersion

            firmwareUpdater.updateFirmware(targetVersion)
            // The updateAvailable offer is cleared once the update has started.
            setAdapterState(current.copy(updateAvailable = false))
        } else {
            log("updateFirmware: adapter not connected!")
        }
    }

    companion object {
        private const val IOSIX_API_KEY = "123456789A"

        /**
         * Default target version compared in performInit and restored by resetSessionState.
         */
        private const val TARGET_FIRMWARE_VERSION = 349

        // Prefix of the broadcast string of a data record
        private const val DEVICE_DATA_PREFIX = "Data:"

        /**
         * One hour between automatic debug requests while the engine runs.
         */
        private const val DEBUG_REQUEST_INTERVAL_MS = 3600000L

        /**
         * Recording interval of one hour.
         */
        private val RECORDING_INTERVAL =
            TimeUnit.HOURS.toMillis(1).toInt()
        /**
         * Miles-to-kilometers factor used by setupOdometer.
         */
        private const val MILES_TO_KILOMETERS = 1.609344f
        private val DEVICE = AdapterType.IOSiX
        /**
         * Minimum gap of 10 seconds between watchdog resets.
         */
        private val WATCHDOG_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10)

        // Record types subscribed after initialization, until the cached records have been read.
        private val DEVICE_CACHED_RECORD_TYPES = EnumSet.of(
            EldBroadcastTypes.ELD_BUFFER_RECORD,
            EldBroadcastTypes.ELD_CACHED_RECORD,
        )

        /**
         * Subscribed once the cached records have been read; it keeps the buffer and cached types
         * and adds the live ones.
         */
        private val DEVICE_ALL_RECORD_TYPES = EnumSet.of(
            EldBroadcastTypes.ELD_BUFFER_RECORD,
            EldBroadcastTypes.ELD_CACHED_RECORD,
            EldBroadcastTypes.ELD_DATA_RECORD,
            EldBroadcastTypes.ELD_FUEL_RECORD,
            EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD,
            EldBroadcastTypes.ELD_ENGINE_RECORD,
            EldBroadcastTypes.ELD_TRANSMISSION_RECORD,
        )

        // Record types subscribed on connect
        private val DEVICE_DATA_RECORD_TYPES = EnumSet.of(
            EldBroadcastTypes.ELD_DATA_RECORD
        )
    }

}
