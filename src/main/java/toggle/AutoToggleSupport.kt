package toggle

import android.os.Build

/**
 * Whether the app may turn Bluetooth off and on by itself to recover an adapter link: Android 13
 * took that away from apps (BluetoothAdapter.disable/enable no longer work for them).
 */
object AutoToggleSupport {
    fun canAutoToggle(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
}
