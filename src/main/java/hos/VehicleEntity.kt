package hos

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A vehicle of the driver's carrier kept in Room, one row per driver and server id.
 */
@Entity(tableName = "vehicles", primaryKeys = ["id", "driver_id"])
data class VehicleEntity(
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "driver_id")
    val driverId: Long,
    @ColumnInfo(name = "name")
    val name: String = "",
    @ColumnInfo(name = "vin")
    val vin: String = "",
    @ColumnInfo(name = "mac")
    val mac: String = "",
    @ColumnInfo(name = "is_telematics_enabled")
    val isTelematicsEnabled: Boolean = false,
    @ColumnInfo(name = "is_deleted")
    val isDeleted: Boolean = false,
    @ColumnInfo(name = "is_selected")
    val isSelected: Boolean = false,
    @ColumnInfo(name = "odometer")
    val odometer: Double = 0.0,
    @ColumnInfo(name = "engine_hours")
    val engineHours: Double = 0.0,
)
