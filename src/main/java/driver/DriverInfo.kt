package driver

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The driver's record as the server last sent it (driver/info), kept in Room. */
@Entity(tableName = "driver_info")
data class DriverInfo(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: Long,
    @ColumnInfo(name = "user_name")
    val userName: String,
    @ColumnInfo(name = "first_name") val firstName: String = "",
    @ColumnInfo(name = "last_name") val lastName: String = "",
    @ColumnInfo(name = "company_name") val companyName: String = "",
    @ColumnInfo(name = "home_terminal_zone") val homeTerminalZone: String = "",
    @ColumnInfo(name = "utc_offset") val utcOffset: Long = 0,
    @ColumnInfo(name = "personal_conveyance") val isPersonalConveyanceAllowed: Boolean = false,
    @ColumnInfo(name = "yard_moves") val isYardMovesAllowed: Boolean = false,
    @ColumnInfo(name = "hide_odometers") val isHideOdometersAndEngineHours: Boolean = false,
    @ColumnInfo(name = "eld_id") val eldId: String = "",
    /** When it was stored, epoch milliseconds. */
    @ColumnInfo(name = "updated_at") val updatedAt: Long = 0,
)
