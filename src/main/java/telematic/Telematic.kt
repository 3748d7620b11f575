package telematic

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One engine telemetry snapshot of the current driver and vehicle, kept until telematics/post
 * accepts it ([isSynced]). Temperatures °F, pressure psi, fuel used gallons, levels percent,
 * as the adapter last reported them (0 when it never did).
 */
@Entity(tableName = "telematics")
data class Telematic(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    /** Epoch millis (UTC) of the snapshot. */
    @ColumnInfo(name = "record_time")
    val recordTime: Long = 0L,
    @ColumnInfo(name = "driver_id")
    val driverId: Long = 0L,
    @ColumnInfo(name = "vehicle_id")
    val vehicleId: Long = 0L,
    @ColumnInfo(name = "reason")
    val reason: String = "",
    /** "lat, lng", empty when the adapter had no position. */
    @ColumnInfo(name = "coordinates")
    val coordinates: String = "",
    @ColumnInfo(name = "fuel_level")
    val fuelLevel: Float = 0f,
    @ColumnInfo(name = "fuel_used")
    val fuelUsed: Float = 0f,
    @ColumnInfo(name = "engine_coolant_level")
    val engineCoolantLevel: Float = 0f,
    @ColumnInfo(name = "engine_coolant_temp")
    val engineCoolantTemp: Float = 0f,
    @ColumnInfo(name = "engine_oil_pressure")
    val engineOilPressure: Float = 0f,
    @ColumnInfo(name = "engine_oil_temp")
    val engineOilTemp: Float = 0f,
    @ColumnInfo(name = "transmission_oil_temp")
    val transmissionOilTemp: Float = 0f,
    @ColumnInfo(name = "is_synced")
    val isSynced: Boolean = false,
)
