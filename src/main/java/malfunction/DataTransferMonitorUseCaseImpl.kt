/*
 * Raises and clears the data transfer diagnostic and compliance codes from transfer outcomes.
 * monitorTransfer records each result: a success resets the failure count and clears both codes,
 * and a failure counts as a failed check. check counts a failed check when no success came within
 * 7 days, at most once per day. The counters live in DataTransferStorage, so they persist across
 * restarts; historySynced is kept in memory only.
 */
package malfunction

import com.ut.eld.api.Resource
import com.ut.eld.md.model.MdEventCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import time.TimeNowUseCase

class DataTransferMonitorUseCaseImpl(
    private val timeUseCase: TimeNowUseCase,
    private val recordSink: RecordLogger,
    private val storage: DataTransferStorage,
) : DataTransferMonitorUseCase {

    private val historySynced = MutableStateFlow(true)

    /**
     * Returns at once when the flag is already true; the one-minute timeout yields null, which is
     * reported as false.
     */
    override suspend fun awaitHistorySync(): Boolean =
        withTimeoutOrNull(HISTORY_WAIT_MS) { historySynced.first { it } } ?: false

    override fun onHistorySyncStarted() {
        historySynced.value = false
    }

    override fun onHistorySyncFinished() {
        historySynced.value = true
    }

    @Synchronized
    override fun monitorTransfer(resource: Resource<*>) {
        val now = timeUseCase.now()
        storage.lastCheckMillis = now.millis
        if (resource.isSuccessfull()) {
            storage.lastSuccessMillis = now.millis
            storage.failedChecks = 0
            recordSink.clear(MdEventCode.DataTransferDiagnostic, now)
            recordSink.clear(MdEventCode.DataTransferCompliance, now)
        } else {
            onFailedCheck()
        }
    }

    @Synchronized
    override fun check() {
        val now = timeUseCase.now().millis
        if (storage.lastSuccessMillis == 0L) {
            // Nothing transferred yet: the 7 days count from the first check.
            storage.lastSuccessMillis = now
            return
        }
        // Example: the last success was 8 days ago and the last check 2 days ago, so a failed
        // check is counted, and the next one waits at least a day.
        if (now - storage.lastSuccessMillis >= CHECK_PERIOD_MS && now - storage.lastCheckMillis >= RECHECK_MS) {
            storage.lastCheckMillis = now
            onFailedCheck()
        }
    }

    private fun onFailedCheck() {
        val now = timeUseCase.now()
        storage.failedChecks = storage.failedChecks + 1
        recordSink.log(MdEventCode.DataTransferDiagnostic, now)
        // The third failed check without a success in between logs compliance; RecordLogger skips
        // the log while the code is already active.
        if (storage.failedChecks >= FAILED_CHECKS_FOR_MALFUNCTION) {
            recordSink.log(MdEventCode.DataTransferCompliance, now)
        }
    }

    companion object {
        private const val HISTORY_WAIT_MS = 60_000L
        private const val CHECK_PERIOD_MS = 7 * 24 * 60 * 60 * 1000L
        private const val RECHECK_MS = 24 * 60 * 60 * 1000L
        private const val FAILED_CHECKS_FOR_MALFUNCTION = 3
    }
}
