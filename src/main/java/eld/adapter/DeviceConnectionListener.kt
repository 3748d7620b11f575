package eld.adapter

/**
 * Link events of an adapter: onConnecting while the link is being set up, onConnected once it is up.
 */
interface DeviceConnectionListener {
    fun onConnecting(adapterType: AdapterType)
    fun onConnected(adapterType: AdapterType)
    fun onDisconnected(adapterType: AdapterType, needReconnect: Boolean)
}
