/*
 * Measures the ELD's off time over the last 24 hours through EldStateManager. It logs the power
 * compliance code while that time reaches 30 minutes and clears the code once the rolling window
 * drops below.
 */
package malfunction

import app.event.EventRepository
import com.ut.eld.md.model.MdEventCode
import state.EldStateManager
import time.TimeNowUseCase

class PowerComplianceMalfunctionUseCaseImpl(
    private val eldStateManager: EldStateManager,
    private val timeUseCase: TimeNowUseCase,
    private val recordSink: RecordLogger,
    private val eldEventsRepository: EventRepository,
) : PowerComplianceMalfunctionUseCase {

    override fun check() {
        val now = timeUseCase.now()
        val off = eldStateManager.offDuration((now.millis - WINDOW_MS)..now.millis)
        // Example: 31 minutes off in the window logs the code; 29 minutes clears an active one.
        recordSink.update(MdEventCode.PowerCompliance, off >= LIMIT_MS, now)
    }

    override fun isActive(): Boolean = recordSink.isActive(MdEventCode.PowerCompliance)

    companion object {
        private const val WINDOW_MS = 24 * 60 * 60 * 1000L
        private const val LIMIT_MS = 30 * 60 * 1000L
    }
}
