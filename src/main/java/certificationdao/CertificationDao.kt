/*
 * Room access to stored certifications: reads one driver's rows in a time range, and deletes the
 * rows of one driver or of every driver.
 */
package certificationdao

import androidx.room.Dao
import androidx.room.Query
import certification.Certification
import com.ut.eld.data.repository.BaseDao

@Dao
interface CertificationDao : BaseDao<Certification> {

    /**
     * Half-open on updatedAt, oldest first.
     */
    @Query("SELECT * FROM certifications WHERE driverId = :driverId AND updatedAt >= :fromMillis AND updatedAt < :toMillis ORDER BY updatedAt")
    fun findInRange(driverId: Long, fromMillis: Long, toMillis: Long): List<Certification>

    @Query("DELETE FROM certifications")
    fun clear()

    @Query("DELETE FROM certifications WHERE driverId = :driverId")
    fun clear(driverId: Long)
}
