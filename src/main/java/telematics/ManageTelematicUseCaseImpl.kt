/*
 * Runs telemetry storage and sync through TelematicsRepository: execute syncs on the caller's
 * thread, and onTelemetryPush saves then syncs on an IO coroutine; failures in both are logged,
 * not thrown.
 */
package telematics

import com.ut.eld.view.Loggable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import telemetry.TelemetryPush

class ManageTelematicUseCaseImpl(
    private val repository: TelematicsRepository,
) : ManageTelematicUseCase, Loggable {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later pushes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun execute() {
        runCatching { repository.sync() }
            .onFailure { logToFile("execute: sync failed, $it") }
    }

    override fun onTelemetryPush(push: TelemetryPush) {
        scope.launch {
            runCatching {
                if (repository.save(push)) {
                    repository.sync()
                }
            }.onFailure { logToFile("onTelemetryPush: $it") }
        }
    }
}
