package app.events.repository

/** Row limit of a page query: [Limited] to [Limited.value] rows, or [All] rows. */
sealed class PageSize {
    data class Limited(val value: Int) : PageSize()
    object All : PageSize()
}
