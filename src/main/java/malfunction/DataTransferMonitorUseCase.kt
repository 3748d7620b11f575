package malfunction

import com.ut.eld.api.Resource

/**
 * Data transfer diagnostic (4) after a failed transfer or when no transfer succeeded for 7 days,
 * and the data transfer malfunction (S) after three failed checks in a row.
 */
interface DataTransferMonitorUseCase {
    /** Suspends until a running history sync ends (at most a minute); true when it is synced. */
    suspend fun awaitHistorySync(): Boolean
    fun onHistorySyncStarted()
    fun onHistorySyncFinished()
    /** Records the outcome of one transfer. */
    fun monitorTransfer(resource: Resource<*>)
    /** The periodic check: no success within 7 days counts as a failed check. */
    fun check()
}
