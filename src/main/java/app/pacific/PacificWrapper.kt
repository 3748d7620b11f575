/*
 * Wraps a TrackerManager that is built lazily on first use, with the connection observer and
 * callback object attached before any request goes out. The observer methods push AdapterState
 * values into a StateFlow, and any state other than AdapterConnected also resets the stored-event
 * drainer. One observer method, a, triggers syncTracker, which sends the info, stored-count and
 * system-variable requests and then configures WriteMode. Live telemetry and SPN events go to the
 * store and sink and are acknowledged, while stored events and stored-count replies go to
 * StoredEventDrainer. connect runs on the process lifecycle scope on Dispatchers.IO and skips a
 * call while an earlier connect job is still active.
 */
package app.pacific

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pt.sdk.BaseRequest
import com.pt.sdk.BaseResponse
import com.pt.sdk.SystemVar
import com.pt.sdk.TSError
import com.pt.sdk.TelemetryEvent
import com.pt.sdk.TrackerManager
import com.pt.sdk.TrackerManagerCallbacks
import com.pt.sdk.request.GetStoredEventsCount
import com.pt.sdk.request.GetSystemVar
import com.pt.sdk.request.GetTrackerInfo
import com.pt.sdk.request.inbound.SPNEventRequest
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest
import com.pt.sdk.request.inbound.TelemetryEventRequest
import com.pt.sdk.response.ClearDiagTroubleCodesResponse
import com.pt.sdk.response.ClearStoredEventsResponse
import com.pt.sdk.response.ConfigureSPNEventResponse
import com.pt.sdk.response.GetDiagTroubleCodesResponse
import com.pt.sdk.response.GetStoredEventsCountResponse
import com.pt.sdk.response.GetSystemVarResponse
import com.pt.sdk.response.GetTrackerInfoResponse
import com.pt.sdk.response.GetVehicleInfoResponse
import com.pt.sdk.response.RetrieveStoredEventsResponse
import com.pt.sdk.response.SetSystemVarResponse
import com.pt.sdk.response.outbound.AckEvent
import com.pt.sdk.response.outbound.AckSPNEvent
import com.pt.ws.TrackerInfo
import eld.adapter.AdapterType
import devices.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.ble.callback.b
import states.AdapterState
import states.CacheState
import telemetry.RecordSink
import telemetry.TelemetryStore
import telemetry.WriteMode

class PacificWrapper(context: Context, triggerTelemetry: (Boolean) -> Unit) {
  private val context: Context = context

  /**
   * Built on first access to trackerManager.value. connectionObserver and trackerCallbacks are
   * declared below this field, but the lambda runs only on first access, after construction, so
   * both are already set when it reads them. Every path that touches the manager (connect,
   * disconnect, requests, the drainer) gets this wired instance.
   */
  private val trackerManager: Lazy<TrackerManager> = lazy {
      TrackerManager(this.context).apply {
          setConnectionObserver(connectionObserver)
          setTrackerManagerCallbacks(trackerCallbacks)
          setVirtualDashboard(false)
      }
  }

  /**
   * Also lazy, and it reads trackerManager.value, so the first read of telemetryHelper.value
   * builds the manager too.
   */
  private val telemetryHelper: Lazy<StoredEventDrainer> = lazy {
      StoredEventDrainer(trackerManager.value)
  }

  private val telemetryStore: TelemetryStore = TelemetryStore(triggerTelemetry)

  /**
   * Only connect assigns this, and nothing clears it. The guard therefore depends on isActive
   * turning false once the launched job completes.
   */
  private var connectJob: Job? = null // Tracks an in-flight connect for one-connect-in-flight guard

  /**
   * Starts as AdapterIdle. After that, only updateState writes it.
   */
  private val mutableState: MutableStateFlow<AdapterState> =
      MutableStateFlow(AdapterState.AdapterIdle(defaultProduct))
  val state: StateFlow<AdapterState> = mutableState

  private val connectionObserver: b =
      object : b {
        override fun a(device: BluetoothDevice) {
          logInfo("onDeviceReady")
          syncTracker()
        }

        override fun c(device: BluetoothDevice) {
          logInfo("onDeviceConnected")
          updateState(AdapterState.AdapterConnected(defaultProduct))
        }

        override fun e(device: BluetoothDevice) {
          logInfo("onDeviceConnecting")
          updateState(AdapterState.AdapterConnecting(defaultProduct))
        }

        // Only logs; the published state stays as it was.
        override fun f(device: BluetoothDevice) {
          logInfo("onDeviceDisconnecting")
        }

        // Maps to the same Disconnected state as h, so the reason code only reaches the log.
        override fun g(device: BluetoothDevice, reason: Int) {
          logInfo("onDeviceFailedToConnect reason -> $reason")
          updateState(AdapterState.AdapterDisconnected(defaultProduct))
        }

        override fun h(device: BluetoothDevice, reason: Int) {
          logInfo("onDeviceDisconnected: reason -> $reason")
          updateState(AdapterState.AdapterDisconnected(defaultProduct))
        }
      }

  companion object {
    private val defaultProduct = AdapterType.PacificTrack
  }

  private val trackerCallbacks: TrackerManagerCallbacks =
      object : TrackerManagerCallbacks {
        override fun onRequest(source: String?, request: TelemetryEventRequest?) {
          // A null request is dropped without an acknowledgement. Otherwise the event is stored
          // first, and then an AckEvent built from its sequence and timestamp is sent.
          if (request != null) {
            telemetryStore.onTelemetryEvent(request)
            sendResponse(request.mTm.toAckEvent())
          }
        }

        override fun onRequest(source: String?, request: StoredTelemetryEventRequest?) {
          // Unlike the live path, null is not filtered out: a null request passes null to
          // handleEvent, and this class sends no acknowledgement for stored events.
          telemetryHelper.value.handleEvent(request?.mTm)
        }

        override fun onRequest(source: String?, request: SPNEventRequest?) {
          if (request != null) {
            RecordSink.onSpnEvent(request)
            // Acknowledges with the same fixed first argument of 0 that toAckEvent uses, echoing
            // the request's mSen.
            sendResponse(AckSPNEvent(0, request.mSen))
          }
        }

        override fun onFileUpdateStarted(fileName: String?, version: String?) {
          logInfo("onFileUpdateStarted $fileName, $version")
        }

        override fun onFileUpdateProgress(fileName: String?, progress: Int) {
          logInfo("onFileUpdateProgress $fileName, $progress")
        }

        override fun onFileUpdateCompleted(fileName: String?) {
          logInfo("onFileUpdateCompleted $fileName,");
        }

        override fun onFileUpdateFailed(fileName: String?, error: TSError?) {
          logInfo("onFileUpdateFailed $fileName, $error");
        }

        override fun onFwUpdated(fileName: String?, info: TrackerInfo?) {
          logInfo("onFwUpdated $fileName, $info");
        }

        override fun onFwUptodate(fileName: String?) {
          logInfo("onFwUptodate $fileName");
        }

        override fun onResponse(source: String?, response: ClearDiagTroubleCodesResponse?) {
          logInfo("onResponse $source, $response ClearDiagTroubleCodesResponse")
        }

        override fun onResponse(source: String?, response: ClearStoredEventsResponse?) {
          logInfo("onResponse $source, $response ClearStoredEventsResponse")
        }

        override fun onResponse(source: String?, response: ConfigureSPNEventResponse?) {
          logInfo("onResponse $source, $response ConfigureSPNEventResponse")
        }

        override fun onResponse(source: String?, response: GetDiagTroubleCodesResponse?) {
          logInfo("onResponse $source, $response GetDiagTroubleCodesResponse")
        }

        override fun onResponse(source: String?, response: GetStoredEventsCountResponse?) {
          // Stored-count replies drive the drainer, and a null response is passed on unchanged.
          telemetryHelper.value.handleStoredCount(response)
        }

        override fun onResponse(source: String?, response: GetSystemVarResponse?) {
          logInfo("onResponse $source, $response GetSystemVarResponse")
        }

        override fun onResponse(source: String?, response: GetTrackerInfoResponse?) {
          logInfo("onResponse $source, $response GetTrackerInfoResponse")

          response?.let { trackerInfo ->
            val supArch = trackerInfo.mTi.product
            // The VIN is read only when the product string contains "30" and the response holds a
            // VIN key. For example, "A30B" passes and "A40" does not. A null value is turned into
            // an empty string before setVin.
            if (supArch.contains("30")) {
              val key = BaseResponse.Key.VIN
              val containsVin = trackerInfo.containsKey(key)
              if (containsVin) {
                val vin = trackerInfo.getValue(key) ?: ""
                telemetryStore.setVin(vin)
                logDebug("GetTrackerInfoResponse GOT VIN $vin")
              }
            }
          }
        }

        override fun onResponse(source: String?, response: GetVehicleInfoResponse?) {
          logInfo("onResponse $source, $response GetVehicleInfoResponse")
        }

        override fun onResponse(source: String?, response: RetrieveStoredEventsResponse?) {
          logInfo("onResponse $source, $response RetrieveStoredEventsResponse")
        }

        override fun onResponse(source: String?, response: SetSystemVarResponse?) {
          logInfo("onResponse $source, $response SetSystemVarResponse")
        }

        override fun onVirtualDashboardUpdated(source: String?, dashboards: MutableList<Int>?) {}
      }

  /**
   * Sends each request in argument order, passing null for both trailing arguments. Replies arrive
   * through the onResponse overloads in trackerCallbacks.
   */
  private fun sendRequests(vararg requests: BaseRequest) {
    for (request in requests) {
      trackerManager.value.sendRequest(request, null, null)
    }
  }

  private fun sendResponse(response: BaseResponse) {
    trackerManager.value.sendResponse(response, null, null)
  }

  fun getRecordState(): StateFlow<CacheState> = telemetryHelper.value.recordState()

  fun getEvents(): StateFlow<DeviceInfo> {
    return telemetryStore.events()
  }

  /**
   * Publishes the new state first, then resets the drainer for every non-connected state
   * (Connecting and Disconnected alike). Its progress therefore starts over after each such state.
   */
  private fun updateState(state: AdapterState) {
    mutableState.value = state
    val isConnected = (state is AdapterState.AdapterConnected)
    if (!isConnected) telemetryHelper.value.reset()
  }

  /**
   * The four requests go out in the listed order, and WriteMode.configure runs only after all of
   * them are sent.
   */
  private fun syncTracker() {
    logDebug("syncTracker")
    sendRequests(
        GetTrackerInfo(),
        GetStoredEventsCount(),
        GetSystemVar(SystemVar.EVENTS_STORED),
        GetSystemVar(SystemVar.UART_STREAM_TOGGLE),
    )

    WriteMode.configure(trackerManager.value)
  }

  /**
   * The sequence becomes its string form and mDateTime is formatted through toDateString. The
   * first argument is a fixed 0.
   */
  private fun TelemetryEvent.toAckEvent(): AckEvent {
    return AckEvent(
        0,
        this.mSeq.toString(),
        this.mDateTime.toDateString(),
    )
  }

    /**
     * A call made while the previous job is still active returns without launching. Once that job
     * finishes, the next call launches a new one.
     */
    fun connect(device: BluetoothDevice) {
        // One-connect-in-flight guard: if a connect is already active, skip duplicate call
        if (connectJob?.isActive == true) {
            logDebug("connect: connecting. Skip!")
            return
        }
        // The work runs on Dispatchers.IO within the process-wide scope. Exceptions from connect
        // are caught by runCatching and logged, so they do not propagate into the scope.
        connectJob = getScope().launch(Dispatchers.IO) {
            logDebug("connect ${device.address}")
            runCatching {
                trackerManager.value.connect(device).r0()
            }.onFailure { error ->
                logDebugError("connect", error)
            }
        }
    }

    /**
     * Runs on the caller's thread, unlike connect, and leaves connectJob untouched.
     */
    fun disconnect() {
        trackerManager.value.disconnect().k()
    }

  /**
   * Each message is prefixed with the current thread id, which tells the IO-dispatched connect
   * work apart from calls made on other threads.
   */
  private fun logInfo(msg: String) =
      Log.i(
          "PacificWrapperV2]",
          "[PCF]: [${Thread.currentThread().id}]: $msg",
      )

  private fun logDebug(msg: String) =
      Log.d(
          "PacificWrapperV2",
          "[PCF]: [${Thread.currentThread().id}]: $msg",
      )

  private fun logDebugError(msg: String, throwable: Throwable) {
    Log.d(
        "PacificWrapperV2",
        "[PCF]: [${Thread.currentThread().id}]: $msg",
        throwable,
    )
  }

  /**
   * ProcessLifecycleOwner's lifecycleScope lasts for the whole process, so connect jobs are not
   * tied to any single screen.
   */
  private fun getScope(): CoroutineScope = ProcessLifecycleOwner.get().lifecycleScope
}
