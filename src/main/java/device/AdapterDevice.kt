package device

import android.bluetooth.BluetoothDevice

/** An adapter the scanner found; [isRecent] when it is the adapter the app used last. */
data class AdapterDevice(val device: BluetoothDevice, val isRecent: Boolean)
