/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): connection state changes of the
 * adapter link, as android.bluetooth.BluetoothProfile.STATE_* values.
 */
package com.iosix.eldblelib;

public abstract class EldBleConnectionStateChangeCallback {
    public abstract void onConnectionStateChange(int newState);
}
