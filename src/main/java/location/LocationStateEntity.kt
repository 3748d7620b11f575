package location

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A span [startTime, endTime] (epoch ms) of one driver's session, used to total tracked time.
 * One row per driver and start time.
 */
@Entity(tableName = "location_state", primaryKeys = ["driver_id", "start_time"])
data class LocationStateEntity(
    @ColumnInfo(name = "driver_id")
    val driverId: Long,
    @ColumnInfo(name = "start_time")
    val startTime: Long,
    @ColumnInfo(name = "end_time")
    val endTime: Long,
)
