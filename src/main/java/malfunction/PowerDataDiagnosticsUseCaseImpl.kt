/*
 * Drives the power data diagnostic, the engine synchronization diagnostic and the engine
 * synchronization compliance codes from the adapter connection history. Each check sets both
 * diagnostics from whether the current span is a no-data state lasting over 5 seconds. It then
 * sets compliance from whether the total no-data time in the last 24 hours reaches 30 minutes.
 * RecordLogger.update records only transitions, so repeated calls with unchanged conditions add no
 * events.
 */
package malfunction

import app.event.EventRepository
import com.ut.eld.md.model.MdEventCode
import connection.ConnectionState
import time.TimeNowUseCase

class PowerDataDiagnosticsUseCaseImpl(
    private val eldConnectionStateRepository: EldConnectionStateRepository,
    private val timeUseCase: TimeNowUseCase,
    private val recordSink: RecordLogger,
    private val eldEventsRepository: EventRepository,
) : PowerDataDiagnosticsUseCase {

    override fun check() {
        val now = timeUseCase.now()
        val state = eldConnectionStateRepository.currentState()
        val since = eldConnectionStateRepository.currentSince()
        // No engine data: the adapter has been out of the Connected states for longer than the
        // 5 seconds the rule allows. NA means no adapter history at all, so nothing is missing.
        val noData = state in NO_DATA_STATES && since != null && now.millis - since > SYNC_GRACE_MS
        recordSink.update(MdEventCode.PowerDataDiagnostic, noData, now)
        recordSink.update(MdEventCode.EngineSynchronizationDiagnostic, noData, now)

        val window = (now.millis - WINDOW_MS)..now.millis
        // Example: 20 minutes disconnected earlier plus 12 minutes scanning now add up to 32
        // minutes, so compliance is logged.
        val missing = eldConnectionStateRepository.durationIn(window, *NO_DATA_STATES)
        recordSink.update(MdEventCode.EngineSynchronizationCompliance, missing >= LIMIT_MS, now)
    }

    override fun isPowerDataDiagnosticActive(): Boolean = recordSink.isActive(MdEventCode.PowerDataDiagnostic)

    override fun isEngineSyncMalfunctionActive(): Boolean =
        recordSink.isActive(MdEventCode.EngineSynchronizationCompliance)

    companion object {
        private val NO_DATA_STATES = arrayOf(
            ConnectionState.Disconnected, ConnectionState.Scanning, ConnectionState.Connecting
        )
        private const val SYNC_GRACE_MS = 5_000L
        private const val WINDOW_MS = 24 * 60 * 60 * 1000L
        private const val LIMIT_MS = 30 * 60 * 1000L
    }
}
