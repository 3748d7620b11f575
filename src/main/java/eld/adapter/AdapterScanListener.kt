package eld.adapter

import device.AdapterDevice

/**
 * Scanner events, as BleScanner reports them: onScanStarted when a scan (re)starts and no adapter is
 * known yet, onAdapterUnavailable when no adapter was found for a long time, onPermissionsMissing when the
 * Bluetooth permissions are missing, onBluetoothOff when Bluetooth is off or absent.
 */
interface AdapterScanListener {
    fun onAdapterUnavailable()
    fun onDeviceFound(adapterDevice: AdapterDevice, adapterType: AdapterType)
    fun onPermissionsMissing()
    fun onScanStarted()
    fun onBluetoothOff()
}
