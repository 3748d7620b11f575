package app.event.model

/** Who an event is recorded for: the logged-in driver's ELD, or unidentified driving. */
enum class EventOrigin {
    Automatic,
    UnidentifiedDriver,
}
