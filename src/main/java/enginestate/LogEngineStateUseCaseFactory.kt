/*
 * create hides the implementation behind LogEngineStateUseCase. The implementation handles adapter
 * reports off the caller's thread: log and onSpeedUpdated return at once and launch work on an IO
 * scope. There a mutex runs each load, decide, log and save as one unit, so two reports cannot
 * both see the same stored state and both log. reset clears the per-connection flags, and
 * invalidate also cancels pending work and wipes the stored state.
 */
package enginestate

import com.ut.eld.GetLocationUseCase
import com.ut.eld.EldLocationResult
import com.ut.eld.view.Loggable
import duty.DutyStatus
import eventsusecase.LogEldEventUseCase
import eventsusecase.LogEldEventUseCase.LogEldEventResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase

class LogEngineStateUseCaseFactory {
    companion object {
        fun create(
            timeUseCase: TimeNowUseCase,
            calculator: EngineStateCalculator,
            getLocationUseCase: GetLocationUseCase,
            engineStateStorage: EngineStateStorage,
            sessionDataUseCase: SessionDataUseCase,
            logEldEventUseCase: LogEldEventUseCase,
        ): LogEngineStateUseCase = LogEngineStateUseCaseImpl(
            timeUseCase, calculator, getLocationUseCase, engineStateStorage, sessionDataUseCase, logEldEventUseCase
        )
    }
}

private class LogEngineStateUseCaseImpl(
    private val timeUseCase: TimeNowUseCase,
    private val calculator: EngineStateCalculator,
    private val getLocationUseCase: GetLocationUseCase,
    private val storage: EngineStateStorage,
    private val sessionDataUseCase: SessionDataUseCase,
    private val logEldEventUseCase: LogEldEventUseCase,
) : LogEngineStateUseCase, Loggable {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    /**
     * Since the last reset: whether the adapter reported an engine state, when speed data began,
     * whether the speed check ran to an end (logged, or nothing due).
     */
    @Volatile private var engineStateReported = false
    @Volatile private var speedSince = 0L
    @Volatile private var speedChecked = false
    @Volatile private var speedCheckRunning = false

    override fun log(dutyStatus: DutyStatus) {
        // Set before launching, so a speed check that starts afterwards sees it and stands down.
        engineStateReported = true
        scope.launch { logIfChanged { last, driverId, vehicleId -> calculator.next(last, dutyStatus, driverId, vehicleId) } }
    }

    override fun onSpeedUpdated() {
        val now = timeUseCase.now().millis
        // Only the first speed value since reset sets the start. For example, with values at 0 s
        // and at 61 s, the second is 61 000 ms after the start, passes the 60 000 ms check below
        // and launches the check.
        if (speedSince == 0L) speedSince = now
        // Stops here once an engine state was reported, once a check has ended, or while a check
        // is in flight.
        if (engineStateReported || speedChecked || speedCheckRunning) return
        if (now - speedSince < EngineStateCalculator.SPEED_ONLY_MILLIS) return
        // Set on the calling thread before launching, so the next speed value cannot start a
        // second check.
        speedCheckRunning = true
        scope.launch {
            try {
                // Stays false without a session or when logging fails, so the next speed value
                // tries again.
                speedChecked = logIfChanged { last, driverId, vehicleId ->
                    calculator.fromSpeed(last, speedSince, now, engineStateReported, driverId, vehicleId)
                }
            } finally {
                // finally clears the flag even when the coroutine is cancelled or throws.
                speedCheckRunning = false
            }
        }
    }

    /**
     * speedCheckRunning is left alone here; a check in flight clears it in its own finally.
     */
    override fun reset() {
        engineStateReported = false
        speedSince = 0L
        speedChecked = false
    }

    override fun invalidate() {
        // Cancels launched work but keeps the scope, so later calls can still launch.
        scope.coroutineContext.cancelChildren()
        reset()
        storage.clear()
    }

    /** True when nothing was due or the due event was logged. */
    private suspend fun logIfChanged(
        decide: (EngineStateStorage.EngineState?, Long, Long) -> DutyStatus?,
    ): Boolean = mutex.withLock {
        // Without a session nothing is decided or stored, and false lets a speed check retry.
        if (!sessionDataUseCase.hasSession()) return@withLock false
        val driverId = sessionDataUseCase.driverId()
        val vehicleId = sessionDataUseCase.vehicleId()
        // A null decision means no event is due, which counts as done.
        val status = decide(storage.load(), driverId, vehicleId) ?: return@withLock true
        val time = timeUseCase.now()
        // Cancellation is rethrown so that invalidate can stop the coroutine. Other failures are
        // logged, and the event is logged without a location. A timeout, or a result other than
        // Success, also gives null.
        val location = runCatching {
            withTimeoutOrNull(LOCATION_TIMEOUT_MS) {
                (getLocationUseCase.getLocation(true) as? EldLocationResult.Success)?.location
            }
        }
            .onFailure { if (it is CancellationException) throw it else logToFile("log: no location for $status, $it") }
            .getOrNull()
        when (val result = logEldEventUseCase.logEvent(status, time, location)) {
            is LogEldEventResult.LogEldEventSuccess -> {
                // The state is saved only after a successful log, so a failed event is tried again
                // on the next report.
                storage.save(EngineStateStorage.EngineState(status, time.millis, driverId, vehicleId))
                logToFile("log: $status logged, id ${result.id}")
                true
            }
            is LogEldEventResult.LogEldEventError -> {
                logToFile("log: $status not logged, ${result.reason}")
                false
            }
        }
    }

    private companion object {
        /** Without a fix by then the event is logged and LogEldEventUseCase looks it up itself. */
        const val LOCATION_TIMEOUT_MS = 15_000L
    }
}
