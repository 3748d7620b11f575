/*
 * Holds one stretch of driving that was not tied to a signed-in driver, as a Room row keyed by
 * driver and start time, an XML element mapped by Simple XML, and a Parcelable. Times are epoch
 * milliseconds, with -1 meaning unset. The UTC and duration helpers read them directly. isValid
 * decides whether the event is usable by checking distance, times, length and overlap with the
 * driver's current driving status from UserData.
 */
package com.ut.eld.api.model

import android.os.Parcelable

import androidx.room.Entity

import com.ut.eld.EldEventType
import com.ut.eld.data.UserData
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger

import java.util.concurrent.TimeUnit

import kotlinx.android.parcel.Parcelize

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.simpleframework.xml.Element

/**
 * Two events with the same driverId and startTime share one primary key, so they cannot both be
 * stored as separate rows.
 */
@Entity(primaryKeys = ["driverId", "startTime"], tableName = "unidentified_driving_event")
@Parcelize
data class UnidentifiedDrivingEvent(

    var driverId: Long = UserData.driverId,

    @field:Element(name = "uniqueid")
    var id: String = "",

    @field:Element(name = "time1")
    var startTime: Long = -1,

    @field:Element(name = "time2")
    var endTime: Long = -1,

    @field:Element(name = "vehicleid")
    var vehicleDisplayId: String = "",

    @field:Element(name = "vehicleinternalid")
    var vehicleInternalId: Long = -1,

    @field:Element(name = "location1", required = false)
    var locationFrom: String? = null,

    @field:Element(name = "location2", required = false)
    var locationTo: String? = null,

    @field:Element(name = "distance")
    var distance: Float = 0f,

    @field:Element(name = "comment", required = false)
    var comment: String? = "",

    @field:Element(name = "dutystatus", required = false)
    var eldEventType: EldEventType? = null,

    var coordinatesStart: String = "",
    var coordinatesEnd: String = "",

    var odometerStart: Double = 0.0,
    var odometerEnd: Double = 0.0,

    var engineHoursStart: Double = 0.0,
    var engineHoursEnd: Double = 0.0,
    var type: Type = Type.Proposed,
    var needSync: Boolean = false

) : Parcelable {

    private fun log(msg: String) {
        Logger.logToFileNew("DrivingEvent", msg)
    }

    fun getEndTimeUtc(): DateTime {
        return DateTime(endTime, DateTimeZone.UTC)
    }

    fun getStartTimeUtc(): DateTime {
        return DateTime(startTime, DateTimeZone.UTC)
    }

    /**
     * Reversed or equal times give 0 instead of a negative value, e.g. start 5000 and end 3000
     * return 0.
     */
    fun getDurationMillis(): Long {
        val duration = endTime - startTime
        return if (duration <= 0) 0 else duration

    }

    fun isProposed(): Boolean = type == Type.Proposed
    fun isUnIdentified(): Boolean = type == Type.Unidentified

    /**
     * The checks run in order, and the first failure logs its reason and returns false.
     */
    fun isValid(): Boolean {
        if (distance <= 0f) {
            log("isValid: distance is 0 or less than 0 ")
            return false
        }

        val start = startTime
        val end = endTime
        if (start == -1L || end == -1L) {
            log("isValid: start or end time is null")
            return false
        }

        // Spans shorter than 60000 ms are rejected, e.g. 59999 ms fails and 60000 ms passes.
        if ((end - start) < TimeUnit.MINUTES.toMillis(1)) {
            log("isValid: event duration is less than 1 minute!")
            return false
        }

        // The event is rejected when it lies wholly inside the current driving status, e.g.
        // driving since 1000, now 5000, event 2000 to 4000.
        if (UserData.lastDriverStatus.type.isDriving) {
            val drivingStartTime = UserData.lastDriverStatus.time
            val now = DateTimeUtil.utcNow().millis
            val start = startTime
            val end = endTime
            if (drivingStartTime <= start && now > start && end > drivingStartTime && end <= now) {
                log("isValid: current driving event is within the last Driving status!!!")
                return false
            }
        }
        return true
    }

    /**
     * isProposed and isUnIdentified compare against these values, and new events default to
     * Proposed.
     */
    enum class Type {
        Proposed,
        Unidentified
    }
}
