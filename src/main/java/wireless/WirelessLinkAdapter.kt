package wireless

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.wireless.ConfigController
import eld.adapter.DeviceConnectionListener
import vehicle.DataListener

/**
 * The WirelessLink (J-Bus) adapter as DevicesService drives it, over app.wireless.ConfigController:
 * init builds the controller for the listeners, connect hands it the found adapter, release stops it.
 */
class WirelessLinkAdapter {

    private var controller: ConfigController? = null

    fun init(context: Context, dataListener: DataListener, connectionListener: DeviceConnectionListener) {
        controller?.stopService()
        controller = ConfigController(context, connectionListener, dataListener)
    }

    fun connect(device: BluetoothDevice) {
        controller?.onScanResult(device)
    }

    fun release() {
        controller?.stopService()
        controller = null
    }
}
