/*
 * Creates, on construction, a coroutine that waits a minute and then calls checkAll, over and over
 * for the life of the object. onDeviceStateChanged stores each new adapter state and reruns the
 * power data check at once. Both paths stop early when there is no driver session. checkAll can
 * also be called directly, and it then runs on the caller's thread.
 */
package com.ut.eld.md

import app.location.tracking.LocationMalfunctionChecker
import com.ut.eld.view.Loggable
import connection.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import malfunction.DataTransferMonitorUseCase
import malfunction.EldConnectionStateRepository
import malfunction.PowerComplianceMalfunctionUseCase
import malfunction.PowerDataDiagnosticsUseCase
import malfunction.TimingMalfunctionUseCase
import sessiondata.SessionDataUseCase
import state.EldStateManager
import storagemonitor.StorageMonitorUseCase
import timesource.MdEventTimeSource

/**
 * Drives the malfunction and diagnostic checks: records each adapter state change, and once a
 * minute, while a driver session exists, runs every check so codes are logged when their
 * condition holds and cleared when it ends.
 */
class MdEventsManager(
    private val sessionDataUseCase: SessionDataUseCase,
    private val storageMonitorUseCase: StorageMonitorUseCase,
    private val powerDataDiagnosticsUseCase: PowerDataDiagnosticsUseCase,
    private val powerComplianceMalfunctionUseCase: PowerComplianceMalfunctionUseCase,
    private val mdEventTimeSource: MdEventTimeSource,
    private val timingMalfunctionUseCase: TimingMalfunctionUseCase,
    private val dataTransferMonitorUseCase: DataTransferMonitorUseCase,
    private val eldConnectionStateRepository: EldConnectionStateRepository,
    private val eldStateManager: EldStateManager,
    private val locationMalfunctionChecker: LocationMalfunctionChecker,
) : Loggable {

    /**
     * Because of SupervisorJob, a failure in one launched coroutine does not cancel the periodic
     * loop or other state-change coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        scope.launch {
            while (isActive) {
                // The delay comes first, so the first run happens one minute after construction,
                // not at once.
                delay(CHECK_PERIOD_MS)
                checkAll()
            }
        }
    }

    fun onDeviceStateChanged(state: ConnectionState) {
        // Each state change launches its own coroutine on the IO pool, so two close changes are
        // not ordered relative to each other.
        scope.launch {
            // Without a session the state change is dropped, not kept for later.
            if (!sessionDataUseCase.hasSession()) return@launch
            eldConnectionStateRepository.setState(state)
            runCatching { powerDataDiagnosticsUseCase.check() }.onFailure { logError("powerData", it) }
        }
    }

    /** Runs every check once; each failing check is logged and does not stop the others. */
    fun checkAll() {
        if (!sessionDataUseCase.hasSession()) return
        // The return value is not used; the call is made before the checks on every run.
        mdEventTimeSource.now()
        // The checks run one after another in this order, and each one is wrapped in runCatching,
        // so a failing check is logged and the next one still runs.
        listOf(
            storageMonitorUseCase::check,
            powerDataDiagnosticsUseCase::check,
            powerComplianceMalfunctionUseCase::check,
            { timingMalfunctionUseCase.check() },
            dataTransferMonitorUseCase::check,
            locationMalfunctionChecker::check,
        ).forEach { check -> runCatching { check() }.onFailure { logError("md check", it) } }
    }

    companion object {
        /**
         * The wait is 60,000 ms, one minute, measured from the end of one checkAll to the start of
         * the next, so the runs drift later by the time the checks take.
         */
        private const val CHECK_PERIOD_MS = 60_000L
    }
}
