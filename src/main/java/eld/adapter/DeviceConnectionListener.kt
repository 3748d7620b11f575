package eld.adapter

/**
 * Link events of an adapter. Kept under the names the callers use: onConnected means the link is
 * being set up (connecting), onConnectionError means it is up (connected).
 */
interface DeviceConnectionListener {
    fun onConnected(adapterType: AdapterType)
    fun onConnectionError(adapterType: AdapterType)
    fun onDisconnected(adapterType: AdapterType, needReconnect: Boolean)
}
