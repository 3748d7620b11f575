package wireless

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.wireless.ConfigController
import com.ut.eld.shared.Pref
import eld.adapter.DeviceConnectionListener
import vehicle.DataListener

/**
 * The WirelessLink (J-Bus) adapter as DevicesService drives it, over app.wireless.ConfigController:
 * init builds the controller for the listeners, connect hands it the found adapter, release stops it.
 */
class WirelessLinkAdapter {

    private var controller: ConfigController? = null

    fun init(context: Context, dataListener: DataListener, connectionListener: DeviceConnectionListener) {
        release()
        // The configuration screen (BlueLinkActivity) reaches the controller through these settings.
        controller = ConfigController(context, connectionListener, dataListener).also(Pref::registerListener)
    }

    fun connect(device: BluetoothDevice) {
        controller?.onScanResult(device)
    }

    fun release() {
        controller?.let(Pref::unregisterListener)
        controller?.stopService()
        controller = null
    }
}
