/*
 * Callback contract for Bluetooth device lifecycle events: connected, failed to connect,
 * disconnecting, bonded, and failure or error reports that carry an int type code.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public interface DeviceEventListener {
    void onDeviceConnected(@NonNull BluetoothDevice device);
    void onDeviceFailedToConnect(@NonNull BluetoothDevice device);
    void onDeviceDisconnecting(@NonNull BluetoothDevice device);

    void onDeviceBonded(@NonNull BluetoothDevice device);

    void onDeviceFailed(@NonNull BluetoothDevice device, int type);

    void onDeviceError(@NonNull BluetoothDevice device, int type);
}
