/*
 * Logs the timing compliance code while the ELD time and the reference UTC time differ by more
 * than 10 minutes in either direction, and clears it otherwise.
 */
package malfunction

import com.ut.eld.md.model.MdEventCode
import time.TimeNowUseCase
import kotlin.math.abs

class TimingMalfunctionUseCaseImpl(
    private val timeUseCase: TimeNowUseCase,
    private val recordSink: RecordLogger,
) : TimingMalfunctionUseCase {

    override fun check(referenceUtcMillis: Long) {
        val now = timeUseCase.now()
        recordSink.update(MdEventCode.TimingCompliance, abs(now.millis - referenceUtcMillis) > MAX_DRIFT_MS, now)
    }

    override fun isActive(): Boolean = recordSink.isActive(MdEventCode.TimingCompliance)

    companion object {
        const val MAX_DRIFT_MS = 10 * 60 * 1000L
    }
}
