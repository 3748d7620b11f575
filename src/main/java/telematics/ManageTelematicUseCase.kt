package telematics

import telemetry.TelemetryPush

/** Keeps the engine telemetry the adapter pushes and sends it to the server (telematics/post). */
interface ManageTelematicUseCase {

    /** Sends every stored snapshot not yet accepted. Blocking: call it off the main thread. */
    fun execute()

    /** Stores [push] for the current driver and vehicle, then tries to send it. Returns at once. */
    fun onTelemetryPush(push: TelemetryPush)
}
