package connection

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One span of an adapter connection state for a vehicle. end_time = -1 while the state is open.
 */
@Entity(tableName = "connection_state_entity", indices = [Index("vehicle_id", "start_time")])
data class ConnectionStateEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "vehicle_id")
    val vehicleId: Long,
    @ColumnInfo(name = "state")
    val state: ConnectionState,
    @ColumnInfo(name = "start_time")
    val startTime: Long,
    @ColumnInfo(name = "end_time")
    val endTime: Long = -1,
)
