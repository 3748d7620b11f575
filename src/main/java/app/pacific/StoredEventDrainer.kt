/*
 * Drains the tracker's stored events. A positive stored-count response triggers one retrieval
 * request. Each incoming event becomes a record, which is kept unless its type is NA, and is then
 * acknowledged. When the expected number of events has arrived, a clear request is sent and the
 * records are published as cache state. remaining and finished carry this sequence, and reset()
 * restores both.
 */
package app.pacific

import collector.RecordCollector
import com.pt.sdk.TelemetryEvent
import com.pt.sdk.TrackerManager
import com.pt.sdk.request.ClearStoredEvents
import com.pt.sdk.request.RetrieveStoredEvents
import com.pt.sdk.response.GetStoredEventsCountResponse
import com.pt.sdk.response.outbound.AckStoredEvent
import records.RecordEventType
import records.RecordFilter
import states.CacheState

class StoredEventDrainer(
    private val tracker: TrackerManager
): RecordCollector() {

    companion object {
        /**
         * One request instance is shared by every drainer and reused for each retrieval.
         */
        private val retrieveRequest = RetrieveStoredEvents()
    }

    /**
     * Holds -1 until a count is accepted, then counts down once per handled event.
     */
    private var remaining = -1
    private var finished = false

    private fun sendClearRequest() {
        tracker.sendRequest(ClearStoredEvents(), null, null)
    }

    protected override fun log(msg: String) {
        super.log("[PCF]: $msg")
    }

    override fun reset() {
        super.reset()
        finished = false
        remaining = -1
        records().clear()
    }

    fun handleStoredCount(response: GetStoredEventsCountResponse?) {
        if (finished) {
            return
        }
        response dispatch {
            if (it.mCount <= 0) {
                log("no stored events!")
            }

            // Retrieval starts only for a positive count while pendingCount() is -1.
            if (it.mCount > 0 && pendingCount() == -1) {
                updateState(CacheState.Progress(0))
                updateCount(it.mCount)
                // Copied from pendingCount() after updateCount, so the countdown starts from the
                // collector's count.
                remaining = pendingCount()
                log("${it.mCount}")
                tracker.sendRequest(retrieveRequest, null, null)
            }
            // The count response is sent back whether or not retrieval started.
            tracker.sendResponse(it, null, null)
        }
    }

    fun handleEvent(event: TelemetryEvent?) {
        if (event == null) {
            return
        }
        // Once finished, a late event only triggers another clear request and is not recorded.
        if (finished) {
            sendClearRequest()
            log("IGNORING ${event.mEvent}")
            return
        }
        val record = RecordFilter.toRecord(event)
        log("${event.mEvent} -> ${record.eventType()} ${record.describe()}")
        if (record.eventType() != RecordEventType.NA) {
            addRecord(record)
        }
        report(records().size)
        // With a count of 3, remaining goes 3→2→1→0. Events that arrive before any count push it
        // below zero, so they are recorded but not acknowledged.
        remaining--

        // Each retrieved event is acknowledged; after the last one the stored events are cleared.
        if (remaining >= 0) {
            tracker.sendResponse(AckStoredEvent(0, event.mSeq.toString(), event.mDateTime.toDateString()), null, null)

            if (remaining == 0) {
                log("ClearStoredEvents")
                report(pendingCount())
                sendClearRequest()
                finished = true
                updateState(CacheState.CacheRecords(records()))
            }
        }
    }
}
