package telemetry

import com.pt.sdk.SystemVar
import com.pt.sdk.TrackerManager
import com.pt.sdk.request.SetSystemVar

/** How the app sets up a PacificTrack tracker once it is ready: live telemetry streaming on. */
object WriteMode {
    @JvmStatic
    fun configure(manager: TrackerManager) {
        manager.sendRequest(SetSystemVar(SystemVar.UART_STREAM_TOGGLE, "1"), null, null)
    }
}
