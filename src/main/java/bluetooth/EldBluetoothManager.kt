/*
 * Keeps a StateFlow of the phone's Bluetooth state. The flow is read from the adapter at
 * construction and again on each start, then follows ACTION_STATE_CHANGED broadcasts while the
 * receiver is registered. start and stop are synchronized and guarded by registered, so repeated
 * calls register or unregister only once. After stop the flow keeps its last value.
 */
package bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.eld.EventLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The phone's Bluetooth for the adapter layer: its adapter, and its on/off state as a flow while
 * started (DevicesService starts it in onCreate and stops it in onDestroy).
 */
class EldBluetoothManager(context: Context, private val logger: EventLogger?) {

    /**
     * The application context is used when there is one, so the receiver registration does not
     * hold a shorter-lived context.
     */
    private val context: Context = context.applicationContext ?: context
    private val state = MutableStateFlow(currentState())
    private var registered = false

    val bluetoothState: StateFlow<BluetoothStateValue> = state

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
            // A missing extra gives ERROR, which toValue maps to Unavailable.
            val value = toValue(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
            // Logs and emits only when the value changes.
            if (state.value != value) {
                logger?.log("Bluetooth state $value")
                state.value = value
            }
        }
    }

    /**
     * Falls back to the default adapter when the system service gives none.
     */
    fun adapter(): BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
            ?: BluetoothAdapter.getDefaultAdapter()

    fun isEnabled(): Boolean = state.value == BluetoothStateValue.On

    @Synchronized
    fun start() {
        // The state is refreshed even when already registered, since broadcasts sent while
        // unregistered were missed.
        state.value = currentState()
        if (registered) return
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        registered = true
        logger?.log("EldBluetoothManager.start ${state.value}")
    }

    @Synchronized
    fun stop() {
        if (!registered) return
        // unregisterReceiver throws for a receiver that is not registered; runCatching keeps stop
        // from failing.
        runCatching { context.unregisterReceiver(receiver) }
        registered = false
        logger?.log("EldBluetoothManager.stop")
    }

    private fun currentState(): BluetoothStateValue {
        // A failed or missing adapter lookup means Unavailable. A failure reading the adapter's
        // state counts as Off.
        val adapter = runCatching { adapter() }.getOrNull() ?: return BluetoothStateValue.Unavailable
        return toValue(runCatching { adapter.state }.getOrDefault(BluetoothAdapter.STATE_OFF))
    }

    private fun toValue(state: Int): BluetoothStateValue = when (state) {
        BluetoothAdapter.STATE_ON -> BluetoothStateValue.On
        BluetoothAdapter.STATE_TURNING_ON -> BluetoothStateValue.TurningOn
        BluetoothAdapter.STATE_TURNING_OFF -> BluetoothStateValue.TurningOff
        BluetoothAdapter.STATE_OFF -> BluetoothStateValue.Off
        else -> BluetoothStateValue.Unavailable
    }
}
