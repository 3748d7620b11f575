package certification

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One signing of several days at once (report/signmany), kept until the server has it.
 */
@Entity(tableName = "certification_data")
data class CertificationData(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "driverId") val driverId: Long = -1,
    /** When the driver signed, UTC ISO string as the server takes it. */
    @ColumnInfo(name = "time") val time: String = "",
    @ColumnInfo(name = "coordinates") val coordinates: String = "",
    /** Base64 PNG of the signature. */
    @ColumnInfo(name = "sign") val sign: String = "",
    /** Day keys (yyyy-MM-dd, home terminal zone) the signature certifies. */
    @ColumnInfo(name = "dates") val dates: List<String> = emptyList(),
    @ColumnInfo(name = "needSync") val needSync: Boolean = true,
)
