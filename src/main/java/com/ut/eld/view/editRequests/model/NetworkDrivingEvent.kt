/*
 * Holds one claimable driving record in a parcelable form that the claim screens can pass in
 * arguments. It is built by from out of the API's UnidentifiedDrivingEvent. From copies the
 * fields, widens distance to Double and maps the event type onto a DutyStatus. DurationSeconds
 * derives the length from the two timestamps.
 */
package com.ut.eld.view.editRequests.model

import android.os.Parcelable
import com.ut.eld.EldEventType
import com.ut.eld.api.model.UnidentifiedDrivingEvent
import duty.DutyStatus
import kotlinx.parcelize.Parcelize
import java.util.concurrent.TimeUnit

/**
 * Driving offered to the driver to claim: proposed by the carrier, or recorded without a driver
 * on a vehicle the driver uses. Times are epoch milliseconds (UTC).
 */
@Parcelize
data class NetworkDrivingEvent(
    val id: String,
    val isProposed: Boolean,
    val startTime: Long,
    val endTime: Long,
    val vehicleDisplayId: String,
    val vehicleInternalId: Long,
    val distance: Double,
    val startLocation: String?,
    val endLocation: String?,
    val comment: String?,
    val dutyStatus: DutyStatus?,
) : Parcelable {

    val durationSeconds: Long
        get() = TimeUnit.MILLISECONDS.toSeconds((endTime - startTime).coerceAtLeast(0))

    companion object {
        fun from(event: UnidentifiedDrivingEvent) = NetworkDrivingEvent(
            id = event.id,
            isProposed = event.isProposed(),
            startTime = event.startTime,
            endTime = event.endTime,
            vehicleDisplayId = event.vehicleDisplayId,
            vehicleInternalId = event.vehicleInternalId,
            distance = event.distance.toDouble(),
            startLocation = event.locationFrom,
            endLocation = event.locationTo,
            comment = event.comment,
            dutyStatus = when (event.eldEventType) {
                EldEventType.Driving -> DutyStatus.DutyDriving
                EldEventType.YardMoves -> DutyStatus.DutyOnYardMoves
                EldEventType.PersonalConveyance -> DutyStatus.DutyOffPersonalConveyance
                EldEventType.OnDuty -> DutyStatus.DutyOn
                EldEventType.OffDuty -> DutyStatus.DutyOff
                else -> null
            },
        )
    }
}
