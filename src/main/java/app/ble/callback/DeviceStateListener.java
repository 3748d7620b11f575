/*
 * Callback contract for three device state transitions: connecting, ready and disconnected, each
 * given the affected Bluetooth device.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public interface DeviceStateListener {
    void onDeviceConnecting(@NonNull BluetoothDevice device);
    void onDeviceReady(@NonNull BluetoothDevice device);
    void onDeviceDisconnected(@NonNull BluetoothDevice device);
}
