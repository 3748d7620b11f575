package collector

import android.util.Log
import eld.adapter.Logger2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import records.CachedRecord
import states.CacheState

/**
 * Base of the stored-history readers: collects records, tracks how many the adapter announced and
 * publishes the read as a CacheState (Progress while reading, CacheRecords at the end).
 */
open class RecordCollector {

    private val collected: MutableList<CachedRecord> = mutableListOf()
    private val state = MutableStateFlow<CacheState>(CacheState.Idle)
    private var expected = -1

    fun recordState(): StateFlow<CacheState> = state

    protected open fun log(msg: String) {
        Log.d("RecordCollector", msg)
        Logger2.logDrivingLogs("RecordCollector", msg)
    }

    open fun reset() {
        collected.clear()
        expected = -1
        state.value = CacheState.Idle
    }

    fun records(): MutableList<CachedRecord> = collected

    protected fun addRecord(record: CachedRecord) {
        collected.add(record)
    }

    /** Publishes progress: [count] records read of those announced. */
    protected fun report(count: Int) {
        if (expected > 0) {
            state.value = CacheState.Progress((count * 100 / expected).coerceIn(0, 100))
        }
    }

    /** A finished list is published as a copy, so a later reset() does not empty it. */
    protected fun updateState(newState: CacheState) {
        state.value = if (newState is CacheState.CacheRecords) CacheState.CacheRecords(newState.records.toList()) else newState
    }

    protected fun updateCount(count: Int) {
        expected = count
    }

    /** Records the adapter announced for this read; -1 before a read started. */
    protected fun pendingCount(): Int = expected

    /** Runs [block] with the receiver when it is not null. */
    protected infix fun <T : Any> T?.dispatch(block: (T) -> Unit) {
        if (this != null) block(this)
    }
}
