package malfunction

/**
 * Power data (1) and engine synchronization (2) diagnostics while the adapter is not delivering
 * engine data, and the engine synchronization malfunction (E) once that adds up to 30 minutes
 * within 24 hours.
 */
interface PowerDataDiagnosticsUseCase {
    fun check()
    fun isPowerDataDiagnosticActive(): Boolean
    fun isEngineSyncMalfunctionActive(): Boolean
}
