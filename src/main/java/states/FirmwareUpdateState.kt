/*
 * Sealed firmware update progress: InProgress carries a number and Error a message; the stateless
 * objects override toString so logs print their names instead of object hashes.
 */
package states

/** Progress of an adapter firmware update. */
sealed class FirmwareUpdateState {
    object Idle : FirmwareUpdateState() { override fun toString() = "Idle" }
    object Initializing : FirmwareUpdateState() { override fun toString() = "Initializing" }
    data class InProgress(val progress: Int) : FirmwareUpdateState()
    object Completed : FirmwareUpdateState() { override fun toString() = "Completed" }
    data class Error(val message: String) : FirmwareUpdateState()
    object FirmwareTimeout : FirmwareUpdateState() { override fun toString() = "FirmwareTimeout" }
}
