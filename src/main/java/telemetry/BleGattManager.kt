package telemetry

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.eld.EventLogger
import devices.DeviceInfo
import java.util.concurrent.CopyOnWriteArraySet
import vehicle.DataListener

/**
 * Live engine data channel of the IOSiX adapter: the data records the IOSiX link receives
 * (app.eld.RecordStore publishes them here) reach the DataListener set with setCallback, on the
 * main thread. disconnect() detaches the listener until the next setCallback.
 */
class BleGattManager(context: Context) {

    private val handler = Handler(context.mainLooper ?: Looper.getMainLooper())
    private var logger: EventLogger? = null

    @Volatile
    private var callback: DataListener? = null

    fun setLogger(logger: EventLogger?) {
        this.logger = logger
    }

    fun setCallback(listener: DataListener?) {
        callback = listener
        if (listener != null) active.add(this) else active.remove(this)
        logger?.log("BleGattManager.setCallback ${listener != null}")
    }

    fun disconnect() {
        active.remove(this)
        logger?.log("BleGattManager.disconnect")
    }

    private fun deliver(info: DeviceInfo) {
        handler.post {
            val listener = callback ?: return@post
            if (active.contains(this)) DeviceInfoForwarder.forward(info, listener)
        }
    }

    companion object {
        private val active = CopyOnWriteArraySet<BleGattManager>()

        /** Sends one set of live values to every attached listener. */
        @JvmStatic
        fun publish(info: DeviceInfo) {
            for (manager in active) manager.deliver(info)
        }
    }
}
