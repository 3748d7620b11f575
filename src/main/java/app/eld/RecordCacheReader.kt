/*
 * Reads the ELD's cached records one at a time, driven by SDK broadcasts passed to onBroadcast,
 * and publishes progress and the final record list on state. A buffer-record broadcast reports the
 * stored sequence range; the reader requests its start sequence, and the matching cached-record
 * broadcast is converted, deleted from the device and collected. currentSequence, recordCount and
 * retryCount carry the read between broadcasts, and a ten-second timer armed per request ends the
 * read with CacheTimeout. Once the range is exhausted, finishRead filters and publishes the
 * records, and reading stays off until restart.
 */
package app.eld

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.os.HandlerCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import records.CachedRecord
import records.RecordFilter
import states.CacheState
import com.iosix.eldblelib.EldBleError
import com.iosix.eldblelib.EldBroadcast
import com.iosix.eldblelib.EldBroadcastTypes
import com.iosix.eldblelib.EldBufferRecord
import com.iosix.eldblelib.EldCachedDataRecord
import com.iosix.eldblelib.EldManager
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Sequentially reads cached ELD records using the Iosix SDK and exposes progress as [CacheState].
 * A timeout is applied per requested record.
 */
class RecordCacheReader(
    private val manager: EldManager,
    private val logger: EventLogger?
) {
    /**
     * Consecutive failed requests for the current sequence; reset on any successful request.
     */
    @Volatile
    private var retryCount: Int = 0

    /**
     * Range size from the first buffer broadcast, plus one when above 1; the progress denominator.
     * Zero means no range seen yet.
     */
    @Volatile
    private var recordCount: Int = 0

    /**
     * Sequence of the pending request, or EMPTY_SEQUENCE when none is pending; cached records with
     * any other sequence are ignored.
     */
    @Volatile
    private var currentSequence: Int = EMPTY_SEQUENCE

    /**
     * Records collected in this read; finishRead filters a copy and then clears it.
     */
    private val cachedRecords: MutableList<CachedRecord> = Collections.synchronizedList(mutableListOf())

    /**
     * Starts true; finishRead sets it false so later record broadcasts are dropped until restart.
     */
    @Volatile
    private var reading: Boolean = true

    private val _state = MutableStateFlow<CacheState>(CacheState.Idle)
    val state: StateFlow<CacheState> = _state

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted on the main looper, but the state change and reset run on Dispatchers.IO in the
     * process lifecycle scope.
     */
    private val timeoutTask = Runnable {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            log("[TIMEOUT]: FOR index: $currentSequence")
            setState(CacheState.CacheTimeout)
            resetReadState()
        }
    }

    fun onBroadcast(broadcast: EldBroadcast?, type: EldBroadcastTypes?) {
        if (broadcast == null || type == null) return
        when (type) {
            EldBroadcastTypes.ELD_BUFFER_RECORD,
            EldBroadcastTypes.ELD_CACHED_RECORD -> {
                if (!reading) return
                when (type) {
                    EldBroadcastTypes.ELD_BUFFER_RECORD -> onBufferRecord(broadcast)
                    EldBroadcastTypes.ELD_CACHED_RECORD -> onCachedRecord(broadcast)
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Re-enables reading and clears the counters so the next buffer broadcast starts a fresh read
     * from Idle.
     */
    fun restart() {
        reading = true
        _state.value = CacheState.Idle
        cancelTimeout()
        resetReadState()
    }

    private fun deleteRecords(startIndex: Int, endIndex: Int): EldBleError {
        return manager.DeleteRecord(startIndex, endIndex)
    }

    private fun finishRead() {
        // A pending sequence means a read was under way; otherwise the device had nothing to read
        // or the read already ended.
        if (currentSequence != EMPTY_SEQUENCE) {
            cancelTimeout()
            resetReadState()

            val cachedRecordsCopy = cachedRecords.toList()
            val filteredRecords = RecordFilter
                    .filterRecords(cachedRecordsCopy)
                    .also {
                        it.forEach { record ->
                            log(record.toString())
                        }
                    }

            // Prepared records are published only when filtering leaves more than one; one or none
            // gives an empty list.
            if (filteredRecords.size > 1) {
                setState(CacheState.CacheRecords(RecordFilter.prepareRecords(filteredRecords)))
            } else {
                setState(CacheState.CacheRecords(emptyList()))
            }

            cachedRecords.clear()
            reading = false
        } else {
            // Only a finish from Idle publishes the empty list; after any other state nothing is
            // emitted.
            if (_state.value == CacheState.Idle) {
                log("Done reading. No records!")
                _state.value = CacheState.CacheRecords(emptyList())
            }
        }
    }

    private fun onReadFailed() {
        // After 10 consecutive failures the record is deleted from the device so the read can move
        // past it.
        retryCount++
        if (retryCount >= MAX_RETRY_COUNT) {
            deleteRecords(currentSequence, currentSequence)
            retryCount = 0
        }
        // Clearing the pending sequence lets the next buffer broadcast with the same start request
        // it again, since the duplicate check compares against currentSequence.
        currentSequence = EMPTY_SEQUENCE
    }

    private fun log(msg: String) {
        Log.d("IosixCachedEvents", "${Thread.currentThread().id}: [UNDTF]: $msg")
        logger?.log(msg)
    }

    private fun clampProgress(progress: Int): Int {
        if (progress > 100) return 100
        return progress
    }

    private fun onBufferRecord(broadcast: EldBroadcast) {
        if (broadcast !is EldBufferRecord) return
        val startSeq = broadcast.startSeqNo
        val endSeq = broadcast.endSeqNo
        val storageRemaining = broadcast.storageRemaining

        // Example: startSeq 10 and endSeq 14 give count 4, and recordCount becomes 5.
        val count = endSeq - startSeq

        // Only the first broadcast of a read sets the total, so later broadcasts keep the same
        // progress denominator.
        if (recordCount == 0) {
            recordCount = count
            if (recordCount > 1) {
                recordCount++
                setState(CacheState.Progress(0))
            }
        }

        // A count of 0 or 1, or a negative first count, leaves recordCount below 2 and finishes at
        // once.
        if (recordCount < 2) {
            finishRead()
            return
        }

        if (startSeq != -1 && endSeq != -1) {
            log(
                "onBufferedRecord startSeq: $startSeq endSeq: $endSeq, count: $recordCount, " +
                    "storageRemaining: $storageRemaining, broadcastString: ${broadcast.broadcastString}"
            )
        }

        // With storage remaining below 100, the whole reported range is deleted and nothing is
        // read from this broadcast.
        if (storageRemaining < MIN_FREE_STORAGE_THRESHOLD) {
            log("onBufferedRecord: clear device memory")
            deleteRecords(startSeq, endSeq)
            return
        }

        // Keeps the newest 700: startSeq 0 and endSeq 1000 call DeleteRecord(0, 300).
        if (count > MAX_CACHED_RECORDS) {
            deleteRecords(startSeq, endSeq - MAX_CACHED_RECORDS)
            log("onBufferedRecord: clear OLD records")
            return
        }

        if (count < 0) return

        // A request for this start is already pending, so the broadcast does not request it twice.
        if (currentSequence == startSeq) return

        if (startSeq >= 0) {
            requestRecord(startSeq)
            return
        }

        // Reached with a negative start, which ends the read.
        finishRead()
    }

    private fun onCachedRecord(broadcast: EldBroadcast) {
        if (broadcast !is EldCachedDataRecord) return
        if (broadcast.seqNum != currentSequence) return

        val cachedRecord = RecordFilter.toCachedRecord(broadcast)
        // The record is deleted from the device on receipt, before the validity check, so an
        // invalid record is removed too.
        deleteRecords(currentSequence, currentSequence)

        // An index of INVALID_DATA_INDEX aborts the whole read: collected records are discarded,
        // progress jumps to 100 and an empty list is published.
        if (cachedRecord.index == INVALID_DATA_INDEX) {
            log("onCachedRecord: INVALID RECORD with index $INVALID_DATA_INDEX. Disconnect?")
            cancelTimeout()
            cachedRecords.clear()
            resetReadState()
            publishProgress(PROGRESS_COMPLETE)
            setState(CacheState.CacheRecords(emptyList()))
            return
        }

        cachedRecords.add(cachedRecord)
        // Progress counts collected records against recordCount, e.g. 3 of 5 gives 60.
        publishProgress(cachedRecords.size)
    }

    private fun requestRecord(sequence: Int) {
        // Each request restarts the ten-second window, including retries after a failed request.
        startTimeout()
        currentSequence = sequence

        try {
            if (manager.RequestRecord(currentSequence) == EldBleError.SUCCESS) {
                retryCount = 0
            } else {
                onReadFailed()
            }
        } catch (ex: Exception) {
            log("read: got exception $ex")
            onReadFailed()
        }
    }

    private fun resetReadState() {
        retryCount = 0
        recordCount = 0
        currentSequence = EMPTY_SEQUENCE
    }

    private fun publishProgress(readSize: Int) {
        if (recordCount <= 0) return
        val percents = clampProgress((readSize * 100) / recordCount)
        setState(CacheState.Progress(percents))
    }

    private fun setState(newState: CacheState) {
        _state.value = newState
    }

    private fun cancelTimeout() {
        if (HandlerCompat.hasCallbacks(handler, timeoutTask)) {
            handler.removeCallbacks(timeoutTask)
        }
    }

    private fun startTimeout() {
        cancelTimeout()
        handler.postDelayed(timeoutTask, TIMEOUT_MILLIS)
    }

    companion object {
        /**
         * Marks that no record request is pending.
         */
        private const val EMPTY_SEQUENCE = -5
        private const val MAX_RETRY_COUNT = 10
        private const val MIN_FREE_STORAGE_THRESHOLD = 100
        private const val MAX_CACHED_RECORDS = 700
        private const val INVALID_DATA_INDEX = -500
        private const val PROGRESS_COMPLETE = 100
        private val TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10)
    }
}
