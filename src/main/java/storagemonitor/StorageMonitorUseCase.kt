package storagemonitor

/** Data recording malfunction (R): less free storage than the ELD needs to keep recording. */
interface StorageMonitorUseCase {
    fun check()
    fun isActive(): Boolean
}
