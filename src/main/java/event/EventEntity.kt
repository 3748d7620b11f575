/*
 * Room maps this class to the events table. The two indices pair driver and vehicle each with
 * timestamp, which serves time-range reads for one driver or one vehicle. An id of 0 lets Room
 * assign the key on insert.
 */
package event

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.event.model.EventOrigin
import duty.DutyStatus
import duty.EventCategory
import identification.DriverIdentification

/**
 * One recorded ELD event. `timestamp` is epoch milliseconds (UTC). `isSynced` turns true once the
 * server has accepted the event and given it `serverEventId`. An event of unidentified driving
 * ([origin]) is assumed from the unidentified driver unless told otherwise.
 */
@Entity(
    tableName = "events",
    indices = [Index("driver_id", "timestamp"), Index("vehicle_id", "timestamp")]
)
/**
 * driverIdentification's default is computed from origin when the object is built: origin
 * UnidentifiedDriver gives AssumedFromUnidentifiedDriver, and any other origin gives null. copy()
 * passes the current value, so changing only origin through copy keeps the old identification.
 */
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
    @ColumnInfo(name = "previous_type")
    val previousStatus: DutyStatus? = null,
    @ColumnInfo(name = "vehicle_id")
    val vehicleId: Long? = null,
    @ColumnInfo(name = "driver_id")
    val driverId: Long,
    @ColumnInfo(name = "accumulated_vehicle_miles")
    val accumulatedVehicleMiles: Double? = null,
    @ColumnInfo(name = "elapsed_engine_hours")
    val elapsedEngineHours: Double? = null,
    @ColumnInfo(name = "category")
    val category: EventCategory = EventCategory.Ok,
    @ColumnInfo(name = "coordinates")
    val coordinates: String = "",
    @ColumnInfo(name = "location_description")
    val locationDescription: String = "",
    @ColumnInfo(name = "distance_since_last_valid_miles")
    val distanceSinceLastValidMiles: Double? = null,
    @ColumnInfo(name = "notes")
    val notes: String = "",
    @ColumnInfo(name = "comment")
    val comment: String = "",
    @ColumnInfo(name = "is_synced")
    val isSynced: Boolean = false,
    @ColumnInfo(name = "origin")
    val origin: EventOrigin = EventOrigin.Automatic,
    @ColumnInfo(name = "sequence_id")
    val sequenceId: Long = 0,
    @ColumnInfo(name = "malfunction")
    val malfunction: Boolean = false,
    @ColumnInfo(name = "event_code")
    val eventCode: Int = 0,
    @ColumnInfo(name = "manual_log_indicator")
    val manualLogIndicator: Boolean = false,
    @ColumnInfo(name = "driver_identification")
    val driverIdentification: DriverIdentification? =
        if (origin == EventOrigin.UnidentifiedDriver) DriverIdentification.AssumedFromUnidentifiedDriver else null,
) {
    /** The type under the name the domain repository reads. */
    val status: DutyStatus get() = type
    // status and time are getters with no backing field, so they add no columns.
    val time: Long get() = timestamp
}
