package odometer

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One odometer span of a day's profile: the reading when the vehicle started moving and the one
 * when it stopped. [date] is the day key (yyyy-MM-dd, home terminal zone); [time] is UTC millis.
 */
@Entity(tableName = "odometers")
data class Odometer2(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "driver_id")
    val driverId: Long = 0,
    @ColumnInfo(name = "vehicle_id")
    val vehicleId: Long = -1,
    @ColumnInfo(name = "date")
    val date: String = "",
    @ColumnInfo(name = "start_odometer")
    val start: Double = 0.0,
    @ColumnInfo(name = "end_odometer")
    val end: Double = 0.0,
    @ColumnInfo(name = "time")
    val time: Long = 0,
) {
    /** The driven distance; 0 unless both readings are positive and end is above start. */
    val distance: Double
        get() = if (start > 0 && end > start) end - start else 0.0
}
