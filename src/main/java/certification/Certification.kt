package certification

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A certification of a driver's day as the server reported it, kept in Room. One row per server
 * id and driver; saving the same certification again replaces the row.
 */
@Entity(
    tableName = "certifications",
    indices = [Index(value = ["driverId", "remoteId"], unique = true)]
)
data class Certification(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "driverId") val driverId: Long = -1,
    @ColumnInfo(name = "remoteId") val remoteId: String = "",
    /** When it was made, UTC epoch milliseconds. */
    @ColumnInfo(name = "updatedAt") val updatedAt: Long = 0,
    @ColumnInfo(name = "action") val action: String = "",
    @ColumnInfo(name = "sequenceIDNumber") val sequenceIDNumber: Long = -1,
    @ColumnInfo(name = "userName") val userName: String = "",
    @ColumnInfo(name = "comment") val comment: String = "",
    @ColumnInfo(name = "vehicleId") val vehicleId: Long = 0,
    @ColumnInfo(name = "location") val location: String = "",
)
