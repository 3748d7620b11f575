package certificationdao

import androidx.room.Dao

@Dao
interface MultiCertificationDataSource {
}
