package connection

/**
 * State of the link to the engine adapter. Stored by name.
 */
enum class ConnectionState {
    NA,
    Disabled,
    Scanning,
    Connecting,
    Connected,
    EldRecordsRetrieval,
    Disconnected,
}
