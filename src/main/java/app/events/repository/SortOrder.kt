package app.events.repository

/** Order of a page of events by time: Asc = oldest first. */
enum class SortOrder {
    Asc,
    Desc,
}
