package identification

/**
 * How an event's driver was identified. An event of the logged-in driver has none (null).
 */
enum class DriverIdentification {
    AssumedFromUnidentifiedDriver,
}
