package event

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import duty.DutyStatus
import identification.DriverIdentification

/**
 * One recorded ELD event. `timestamp` is epoch milliseconds (UTC). `isSynced` turns true once the
 * server has accepted the event and given it `serverEventId`.
 */
@Entity(
    tableName = "events",
    indices = [Index("driver_id", "timestamp"), Index("vehicle_id", "timestamp")]
)
data class EventEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "server_event_id")
    val serverEventId: String? = null,
    @ColumnInfo(name = "timestamp")
    val timestamp: Long,
    @ColumnInfo(name = "type")
    val type: DutyStatus,
    @ColumnInfo(name = "vehicle_id")
    val vehicleId: Long? = null,
    @ColumnInfo(name = "driver_id")
    val driverId: Long,
    @ColumnInfo(name = "accumulated_vehicle_miles")
    val accumulatedVehicleMiles: Double? = null,
    @ColumnInfo(name = "elapsed_engine_hours")
    val elapsedEngineHours: Double? = null,
    @ColumnInfo(name = "coordinates")
    val coordinates: String = "",
    @ColumnInfo(name = "location_description")
    val locationDescription: String = "",
    @ColumnInfo(name = "notes")
    val notes: String = "",
    @ColumnInfo(name = "is_synced")
    val isSynced: Boolean = false,
    @ColumnInfo(name = "driver_identification")
    val driverIdentification: DriverIdentification? = null,
)
