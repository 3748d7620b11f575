package analytics

/** Named app events with key/value details, for the crash-report log. */
interface AnalyticsManager {
    fun track(event: String, vararg params: Pair<String, String>)
}
