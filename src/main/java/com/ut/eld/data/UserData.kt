package com.ut.eld.data

import drivers.DriverInfo2

import android.util.Log

import com.ut.eld.EldEventTypeOld
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.view.chat.core.model.DriverSettings

import dutystatus.DutyStatus

import dutyevent.DutyEvent

import kotlin.ReplaceWith

import org.joda.time.DateTime

import vehicle.Vehicle

import hos.DayHos

object UserData {
    var driver: DriverInfo2 = DriverInfo2.empty()
    var settings: DriverSettings = DriverSettings.SKELETON
    var currentVehicle: Vehicle = Vehicle.empty()
        set(value) {
            field = value
            Pref.setIsTelematicsEnabled(value.isTelematicsEnabled)
            // Reads currentVehicle after the field is assigned, so currentVin tracks the new
            // vehicle.
            currentVin = currentVehicle.vin
        }
    var currentVin = ""
    var currentMac = ""
    val dutyStatusTypes = arrayOf(
        EldEventTypeOld.Driving, EldEventTypeOld.OffDuty, EldEventTypeOld.PersonalConveyance,
            EldEventTypeOld.Sleeper, EldEventTypeOld.OnDuty, EldEventTypeOld.YardMoves)
    var lastLocation: ELDLocation? = null
        set(value) {
            // Keeps its own copy, so later changes to the caller's object do not show here.
            field = value?.copy()
        }
    var currentDutyEvent: DutyEvent? = null
    var selectedDayHos: DayHos? = null

    var isEmpty = true
        get() = field

    fun clear() {
        Logger.logToFileNew("UserData", "UserData HAS BEEN CLEARED!!!")
        isEmpty = true
        currentVin = ""
        currentMac = ""
        // Goes through the setter, so the telematics preference and currentVin are reset too;
        // settings is not cleared.
        currentVehicle = Vehicle.empty()
        driver = DriverInfo2.empty()
        currentDutyEvent = null
        lastLocation = null
    }

    fun getCurrentDutyEventType(): DutyStatus {
        return currentDutyEvent?.dutyStatus ?: DutyStatus.Undefined
    }

    fun getCurrentVehicleId(): Long {
        return currentVehicle.id
    }

    /**
     * Both the driver and the settings must carry a positive driver id.
     */
    val isValid: Boolean
        get() = driver.id > 0 && settings.driverId > 0

    val isInvalid: Boolean
        get() = !isValid

    @Deprecated("Use value driverIdNew or sessiondata usecase", ReplaceWith("val driverIdNew"))
    val driverId: Long
        get() = driver.id

    fun isProfileReadOnly(dateKey: String): Boolean {
        val isSkipHomeTerminalConfirmation = driver.isSkipHomeTerminalConfirmation
        // The skip flag wins; without readOnlyFrom a day is never read-only.
        if (isSkipHomeTerminalConfirmation) return false
        val serverTime = driver.readOnlyFrom ?: return false

        // Start of the day after dateKey in the home terminal zone; the day is read-only when that
        // moment is at or after readOnlyFrom.
        val dateVal = DateTime.parse(dateKey).withZone(DateTimeUtil.getHomeTerminalTimeZone())
            .withHourOfDay(0).plusDays(1)

        Log.d("[PROFILE_READ_ONLY]", "isProfileReadOnly: KEY -> $dateKey")
        Log.d("[PROFILE_READ_ONLY]", "isProfileReadOnly: DATE -> $dateVal")
        Log.d("[PROFILE_READ_ONLY]", "isProfileReadOnly: SERVER -> $serverTime")

        return dateVal.millis >= serverTime.millis
    }

        const val MINUTES_IDLE_TO_DRIVE_CONFIRMATION = 5L
}
