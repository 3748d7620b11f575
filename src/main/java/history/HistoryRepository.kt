package history

/**
 * Brings the server's copy of the driver's logs into the app's own stores: the days' duty events
 * replace the synced events stored for those days, then HOS is recalculated.
 */
interface HistoryRepository {
    /** Downloads the whole history (after pushing unsent events; false when that or the download fails). */
    suspend fun reload(): Boolean

    /**
     * Downloads the given days (yyyy-MM-dd, home terminal time), e.g. after a suggestion or a
     * reassignment changed them on the server. Events not yet sent are pushed first; when that
     * fails nothing is replaced and false is returned.
     */
    suspend fun reloadDays(dateKeys: List<String>): Boolean
}
