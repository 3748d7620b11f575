package telematics

import com.ut.eld.view.chat.core.room.TelematicDao
import telematic.Telematic

/** Room storage of telemetry snapshots. Blocking calls: use them off the main thread. */
class TelematicLocalDataSource(private val dao: TelematicDao) {

    fun save(telematic: Telematic): Long = dao.insert(telematic)

    fun notSynced(driverId: Long, limit: Int): List<Telematic> = dao.getNotSynced(driverId, limit)

    fun markSynced(records: List<Telematic>) {
        if (records.isNotEmpty()) {
            dao.markSynced(records.map { it.id })
        }
    }

    fun deleteSyncedBefore(before: Long) = dao.deleteSyncedBefore(before)
}
