/*
 * Room row of table hos_edge_events, holding just an id Room generates on insert.
 */
package hosedge

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "hos_edge_events")
data class HosEdgeEvent(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
)
