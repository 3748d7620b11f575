/*
 * Holds one driver event in three forms: parsed from XML elements, stored as a Room row keyed by
 * driver, time and type, and passed between Android components through Parcelize. Each
 * construction stamps the driver id from UserData. toEntity and of convert to and from
 * EventEntity, mapping the -1 sentinels for missing odometer, engine hours and vehicle to null and
 * back, and needSync to the inverse isSynced flag.
 */
package com.ut.eld.api.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.ut.eld.ChartEvent
import com.ut.eld.EldEventType
import com.ut.eld.data.UserData
import com.ut.eld.data.repository.VehiclesRepo
import event.EventEntity
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.simpleframework.xml.Element

@Parcelize
@Entity(tableName = "eld_events", primaryKeys = ["driverId", "time", "type"])
data class EldEvent(
    @field:Element(name = "time", required = false)
    @field:ColumnInfo(name = "time")
    override var time: Long = -1L,

    @field:Element(name = "uniqueid", required = false)
    @field:ColumnInfo(name = "id")
    var id: String = "",

    @field:Element(name = "status", required = false)
    @field:ColumnInfo(name = "type")
    var type: EldEventType = EldEventType.NA,

    @field:Element(name = "location", required = false)
    @field:ColumnInfo(name = "location")
    var location: String = "",

    @field:Element(name = "coordinates", required = false)
    @field:ColumnInfo(name = "coordinates")
    var coordinates: String = "",

    @field:Element(name = "notes", required = false)
    @field:ColumnInfo(name = "notes")
    var notes: String = "",

    @field:Element(name = "odometer", required = false)
    @field:ColumnInfo(name = "odometer")
    var odometer: Double = -1.0,

    @field:Element(name = "enginehours", required = false)
    @field:ColumnInfo(name = "engine_hours")
    var engineHours: Double = -1.0,

    @field:Element(name = "vehicleid", required = false)
    @field:ColumnInfo(name = "vehicle_id")
    var vehicleId: Long = -1L,

    @field:Element(name = "ismanual")
    @field:ColumnInfo(name = "is_manual")
    var isManual: Boolean = false
) : Parcelable, ChartEvent, Cloneable {

    /**
     * Fields declared in the body are not constructor properties, so Parcelize does not write
     * them. A parcelled copy comes back with needSync false, isLocationAutomatic true and the
     * driver id of whoever is current in UserData.
     */
    @ColumnInfo(name = "needSync")
    var needSync: Boolean = false

    @ColumnInfo(name = "driverId")
    var driverId = -1L

    @ColumnInfo(name = "isLocationAutomatic")
    var isLocationAutomatic = true

    /**
     * Runs for every construction, including copy() and of(). The of() function overwrites the
     * value afterwards with the entity's driver.
     */
    init {
        driverId = UserData.driverId
    }

    /**
     * Treats time as epoch milliseconds in UTC. The default -1 gives one millisecond before the
     * epoch.
     */
    val dateTime: DateTime
        get() = DateTime(time, DateTimeZone.UTC)

    val displayVehicleId: String
        get() {
            // -1 is the no-vehicle sentinel and shows as an empty string. Any other id goes to the
            // repository lookup.
            return if (vehicleId == -1L) "" else VehiclesRepo.getVehicleNameForId(vehicleId)
        }

    /**
     * Compares only the constructor fields, so driverId, needSync and isLocationAutomatic are
     * ignored even though driverId is part of the Room key. Doubles use compareTo, which keeps
     * equals consistent with Double.hashCode (NaN equals NaN, 0.0 differs from -0.0).
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is EldEvent) return false

        return time == other.time &&
                id == other.id &&
                type == other.type &&
                location == other.location &&
                coordinates == other.coordinates &&
                notes == other.notes &&
                odometer.compareTo(other.odometer) == 0 &&
                engineHours.compareTo(other.engineHours) == 0 &&
                vehicleId == other.vehicleId &&
                isManual == other.isManual
    }

    /**
     * Mixes exactly the fields equals compares, with the usual 31 multiplier.
     */
    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + coordinates.hashCode()
        result = 31 * result + notes.hashCode()
        result = 31 * result + odometer.hashCode()
        result = 31 * result + engineHours.hashCode()
        result = 31 * result + vehicleId.hashCode()
        result = 31 * result + (if (isManual) 1 else 0)
        return result
    }

    /**
     * Object.clone copies every field, body fields included, without running init, so driverId
     * keeps this event's value rather than re-reading UserData.
     */
    public override fun clone(): EldEvent {
        return super.clone() as EldEvent
    }

    /**
     * The answer depends on the type set currently held in UserData.
     */
    fun isDutyStatus() = UserData.dutyStatusTypes.contains(type)

    /** This event as a row of the events table; null for a type that table has no value for. */
    fun toEntity(): EventEntity? = type.dutyStatus?.let { status ->
        EventEntity(
            serverEventId = id.ifEmpty { null },
            timestamp = time,
            type = status,
            vehicleId = vehicleId.takeIf { it > 0 },
            driverId = driverId,
            accumulatedVehicleMiles = odometer.takeIf { it >= 0 },
            elapsedEngineHours = engineHours.takeIf { it >= 0 },
            coordinates = coordinates,
            locationDescription = location,
            notes = notes,
            isSynced = !needSync,
        )
    }

    /**
     * The of() function reverses toEntity. For example, a vehicleId of 0 is dropped to null by
     * takeIf { it > 0 } and comes back as -1, and an empty id becomes null and returns as an empty
     * string.
     */
    companion object {
        /**
         * Built once, when the companion is first touched, with the driver id UserData held at
         * that moment.
         */
        val skeletonInstance = EldEvent()

        /** The event a row of the events table holds. */
        fun of(entity: EventEntity): EldEvent = EldEvent(
            time = entity.timestamp,
            id = entity.serverEventId ?: "",
            type = EldEventType.of(entity.type),
            location = entity.locationDescription,
            coordinates = entity.coordinates,
            notes = entity.notes,
            odometer = entity.accumulatedVehicleMiles ?: -1.0,
            engineHours = entity.elapsedEngineHours ?: -1.0,
            vehicleId = entity.vehicleId ?: -1L,
        ).apply {
            driverId = entity.driverId
            // Set after construction so that they replace the values from init and the property
            // defaults.
            needSync = !entity.isSynced
        }
    }
}
