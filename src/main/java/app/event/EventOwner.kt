package app.event

/**
 * Defines whether an event is tied to the vehicle or to the driver.
 */
sealed class EventOwner {
    /**
     * There are only these two owners, so a when over EventOwner needs no else branch.
     */
    object VehicleOwner : EventOwner()
    object DriverOwner : EventOwner()
}
