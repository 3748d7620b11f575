package eld.adapter

/** Link state of the current engine adapter as DevicesService reports it. */
enum class ConnectionState { NA, Scanning, Connecting, Connected, Disconnected }
