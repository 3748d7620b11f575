package duty

/** Whether an event carries its location; one without coordinates is [NoLocation]. */
enum class EventCategory {
    Ok,
    NoLocation,
}
