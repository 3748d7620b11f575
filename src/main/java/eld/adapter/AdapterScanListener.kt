package eld.adapter

import device.AdapterDevice

/**
 * Scanner events, as BleScanner reports them: onScanFailed when a scan (re)starts and no adapter is
 * known yet, onScanStarted when no adapter was found for a long time, onScanStopped when the
 * Bluetooth permissions are missing, onScanTimeout when Bluetooth is off or absent.
 */
interface AdapterScanListener {
    fun onScanStarted()
    fun onDeviceFound(adapterDevice: AdapterDevice, adapterType: AdapterType)
    fun onScanStopped()
    fun onScanFailed()
    fun onScanTimeout()
}
