/*
 * Room row of table hos_refresh_events whose one column, id, is generated on insert.
 */
package hosrefresh

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "hos_refresh_events")
data class HosRefreshEvent(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
)
