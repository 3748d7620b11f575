/*
 * Turns a Bluetooth profile connection-state int into its constant's name for logs; any other
 * value, such as 7, gives STATE_UNKNOWN(7).
 */
package devices

import android.bluetooth.BluetoothProfile

object ConnectionStateFormatter {
    @JvmStatic
    fun format(state: Int): String = when (state) {
        BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED"
        BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING"
        BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED"
        BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING"
        else -> "STATE_UNKNOWN($state)"
    }
}
