package com.ut.eld

/** Whether the device has a network connection, as the screens are told of it. */
enum class NetworkState {
    Connected,
    Disconnected,
}
