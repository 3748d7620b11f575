package app.event.model

import android.os.Parcelable
import duty.DutyStatus
import duty.EventCategory
import identification.DriverIdentification
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime

/**
 * One recorded ELD event as the app reads it (the domain side of event.EventEntity). [dateTime]
 * is UTC; [vehicleId] is -1 when the event has no vehicle; [uniqueId] is the server's id once the
 * server took it. [type] is the events table's type, [status] the duty status the event records;
 * they are the same status. An event built for unidentified driving ([isUnidentifiedDriver])
 * has that [origin].
 */
@Parcelize
data class DutyEvent(
    val id: Long = 0,
    val uniqueId: String? = null,
    val dateTime: DateTime,
    val status: DutyStatus,
    val type: DutyStatus = status,
    val previousStatus: DutyStatus? = null,
    val driverId: Long,
    val sessionId: Long = -1,
    val vehicleId: Long = -1L,
    val vehicleName: String = "",
    val odometer: Double? = null,
    val engineHours: Double? = null,
    val category: EventCategory = EventCategory.Ok,
    val coordinates: String = "",
    val locationDescription: String = "",
    val distanceSinceLastValidMiles: Double = 0.0,
    val notes: String = "",
    val comment: String = "",
    val isSynced: Boolean = false,
    val isUnidentifiedDriver: Boolean = false,
    val origin: EventOrigin = if (isUnidentifiedDriver) EventOrigin.UnidentifiedDriver else EventOrigin.Automatic,
    val sequenceId: Long = 0,
    val malfunctionStatus: Boolean = false,
    val eventCode: Int = 0,
    val manualLogIndicator: Boolean = false,
    val fuelData: String = "",
    val fuel: Double = -1.0,
    val otherData: String = "",
    val driverIdentification: DriverIdentification? = null,
    /** How long the status lasted (millis), where a report has worked it out. */
    val duration: Long = 0,
    /** Where a day's list shows the status from: that day's start for one the day begins in. */
    val startTime: DateTime = dateTime,
) : Parcelable {
    val time: DateTime get() = dateTime
    val eventType: DutyStatus get() = status
    val dutyStatus: DutyStatus get() = status
    val textLocation: String get() = locationDescription
    val location: String get() = locationDescription
    val distance: Double get() = distanceSinceLastValidMiles
    val annotation: String get() = notes

    fun id(): Long = id
}
