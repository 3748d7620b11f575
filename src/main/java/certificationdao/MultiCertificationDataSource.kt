/*
 * Room access to queued multi-day signings: rows with needSync = 1 are pending, read for one
 * driver or for all drivers, in id order.
 */
package certificationdao

import androidx.room.Dao
import androidx.room.Query
import certification.CertificationData
import com.ut.eld.data.repository.BaseDao

@Dao
interface MultiCertificationDataSource : BaseDao<CertificationData> {

    @Query("SELECT * FROM certification_data WHERE driverId = :driverId AND needSync = 1 ORDER BY id")
    fun findNotSynced(driverId: Long): List<CertificationData>

    @Query("SELECT * FROM certification_data WHERE needSync = 1 ORDER BY id")
    fun findAllNotSynced(): List<CertificationData>

    /**
     * Sent rows are kept with needSync cleared rather than deleted, so only the clear queries
     * remove them.
     */
    @Query("UPDATE certification_data SET needSync = 0 WHERE id IN (:ids)")
    fun markSynced(ids: List<Long>)

    @Query("DELETE FROM certification_data")
    fun clear()

    @Query("DELETE FROM certification_data WHERE driverId = :driverId")
    fun clear(driverId: Long)
}
