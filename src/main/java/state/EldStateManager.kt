package state

import com.ut.eld.ProcessExitReasonProvider
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.Loggable
import connection.ConnectionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import malfunction.EldConnectionStateRepository
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase

/**
 * Whether the ELD (the devices service) runs. While it is stopped the connection history holds a
 * Disabled span, which the power compliance check counts as time without ELD power.
 */
class EldStateManager(
    private val sessionDataUseCase: SessionDataUseCase,
    private val timeUseCase: TimeNowUseCase,
    private val processExitReasonProvider: ProcessExitReasonProvider,
    private val eldConnectionStateRepository: EldConnectionStateRepository,
) : Loggable {

    private val running = MutableStateFlow(false)

    fun observeRunning(): StateFlow<Boolean> = running

    fun isRunning(): Boolean = running.value

    fun start() {
        running.value = true
        // DevicesService starts it on the main thread; the stored history is read off it.
        if (sessionDataUseCase.hasSession()) AppExecutors.diskIO().execute {
            // Closes a Disabled span left by stop() or by a process that died while stopped.
            if (eldConnectionStateRepository.currentState() in listOf(ConnectionState.Disabled, ConnectionState.NA)) {
                eldConnectionStateRepository.setState(ConnectionState.Disconnected)
            }
        }
        logToFile("[ELD_STATE] start at ${timeUseCase.now()}")
    }

    fun stop() {
        running.value = false
        if (sessionDataUseCase.hasSession()) {
            eldConnectionStateRepository.setState(ConnectionState.Disabled)
        }
        logToFile("[ELD_STATE] stop at ${timeUseCase.now()}")
    }

    /** Milliseconds the ELD was not running within [range]. */
    fun offDuration(range: LongRange): Long =
        eldConnectionStateRepository.durationIn(range, ConnectionState.Disabled)
}
