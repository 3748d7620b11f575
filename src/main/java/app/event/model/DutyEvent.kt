package app.event.model

import android.os.Parcelable
import duty.DutyStatus
import identification.DriverIdentification
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime

/**
 * One recorded ELD event as the app reads it (the domain side of event.EventEntity). [time] is
 * UTC; [vehicleId] is -1 when the event has no vehicle; [serverId] is set once the server took it.
 * [duration] is how long the status lasted, where a list of a day's events tells it.
 */
@Parcelize
data class DutyEvent(
    val id: Long = 0,
    val time: DateTime,
    val status: DutyStatus,
    val driverId: Long,
    val vehicleId: Long = -1L,
    val odometer: Double? = null,
    val engineHours: Double? = null,
    val coordinates: String = "",
    val textLocation: String = "",
    val notes: String = "",
    val isSynced: Boolean = false,
    val serverId: String? = null,
    val driverIdentification: DriverIdentification? = null,
    val duration: Long = 0L,
) : Parcelable {
    val startTime: DateTime get() = time
}
