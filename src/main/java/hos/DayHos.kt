package hos

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Hours-of-service totals of one driver's day; `date` is the home-terminal day key yyyy-MM-dd.
 */
@Entity(tableName = "day_hos", primaryKeys = ["user_id", "date"])
data class DayHos(
    @ColumnInfo(name = "user_id")
    var userId: Long = -1L,
    @ColumnInfo(name = "date")
    var date: String = "",
)
