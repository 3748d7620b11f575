package certificationdao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CertificationDao {
    @Query("DELETE FROM certifications")
    fun clear()
}
