package storagemonitor

import android.os.Environment
import com.ut.eld.md.model.MdEventCode
import malfunction.RecordLogger

/**
 * Checks the free space of the data partition against [storageCapacity] (megabytes the ELD keeps
 * free for its records; the debug screen can raise it to force the malfunction).
 */
class StorageCapacitySettings(
    private val recordSink: RecordLogger,
) : StorageMonitorUseCase {

    override fun check() {
        val freeMb = Environment.getDataDirectory().usableSpace / (1024L * 1024L)
        recordSink.update(MdEventCode.DataRecordingCompliance, freeMb < storageCapacity.getCapacity())
    }

    override fun isActive(): Boolean = recordSink.isActive(MdEventCode.DataRecordingCompliance)

    class StorageCapacity {
        @Volatile
        private var capacityMb: Int = DEFAULT_CAPACITY_MB

        fun getCapacity(): Int = capacityMb

        fun setCapacity(capacityMb: Int) {
            this.capacityMb = capacityMb
        }
    }

    companion object {
        const val DEFAULT_CAPACITY_MB = 100

        @JvmField
        val storageCapacity = StorageCapacity()
    }
}
