package com.ut.eld.data

import android.util.Log

import app.event.model.DutyEvent
import app.event.model.DutyEventHelper

import com.ut.eld.EldEventType
import com.ut.eld.api.model.DriverInfo
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.api.model.EldEvent
import com.ut.eld.data.db.DBManager
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.view.chat.core.model.UserSettings
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm

import duty.DutyStatus

import hos.DayHos

import io.realm.Realm

import kotlin.ReplaceWith

import org.joda.time.DateTime

/**
 * The session held in memory: the logged-in driver, the vehicle confirmed for the shift, the
 * driver's settings and the last events of each kind. Rebuilt from storage by SessionChecker and
 * [refresh].
 *
 * Callers read most members both as Kotlin properties (`UserData.driver`) and through Java-style
 * accessors (`UserData.getDriver()`, also from Kotlin); the properties' own JVM accessors are
 * renamed so both forms exist.
 */
object UserData {

    // Declared first: EldEvent() below reads driverId while this object is being built.
    @get:JvmName("driverValue")
    @set:JvmName("driverValue")
    var driver: DriverInfo = DriverInfo.skeletonInstance()

    fun getDriver(): DriverInfo = driver

    fun setDriver(value: DriverInfo) {
        driver = value
    }

    var settings: UserSettings = UserSettings()

    var currentVehicle: VehicleToConfirm = VehicleToConfirm.skeletonInstance()
        set(value) {
            field = value
            Pref.setIsTelematicsEnabled(value.isTelematicsEnabled)
            // Reads currentVehicle after the field is assigned, so currentVin tracks the new
            // vehicle.
            currentVin = currentVehicle.vin
        }

    @set:JvmName("currentVinValue")
    var currentVin = ""

    fun setCurrentVin(vin: String) {
        currentVin = vin
    }

    var currentMac = ""

    @get:JvmName("dutyStatusTypesValue")
    val dutyStatusTypes = arrayOf(
        EldEventType.Driving, EldEventType.OffDuty, EldEventType.PersonalConveyance,
        EldEventType.Sleeper, EldEventType.OnDuty, EldEventType.YardMoves
    )

    fun getDutyStatusTypes(): Array<EldEventType> = dutyStatusTypes

    var lastLocation: ELDLocation? = null
        set(value) {
            // Keeps its own copy, so later changes to the caller's object do not show here.
            field = value?.copy()
        }

    /** The last duty status (type NA until one is known). */
    @get:JvmName("lastDriverStatusValue")
    var lastDriverStatus: EldEvent = EldEvent()

    fun getLastDriverStatus(): EldEvent = lastDriverStatus

    /** The last engine power-on/off event (type NA until one is known). */
    var lastEngineStatus: EldEvent = EldEvent()
    var lastIntermediateLocation: EldEvent? = null
    var lastAdverseDrivingCondition: EldEvent? = null

    /**
     * The duty status last asked for; it leads lastDriverStatus while the request is on its way.
     */
    @get:JvmName("nextQueuedStatusValue")
    @set:JvmName("nextQueuedStatusValue")
    var nextQueuedStatus: EldEventType = EldEventType.NA

    fun getNextQueuedStatus(): EldEventType = nextQueuedStatus

    fun setNextQueuedStatus(value: EldEventType) {
        nextQueuedStatus = value
    }

    /** Day keys (yyyy-MM-dd) whose signature was invalidated and must be certified again. */
    val datesToRemakeSign: MutableSet<String> = LinkedHashSet()

    /**
     * The driver's current duty status; setting one also sets [nextQueuedStatus] and
     * [lastDriverStatus] to it, as SessionChecker's restore does, for their readers.
     */
    var currentDutyEvent: DutyEvent? = null
        set(value) {
            field = value
            val event = value?.takeIf { it.status in DutyEventHelper.dutyStatusTypes() } ?: return
            nextQueuedStatus = EldEventType.of(event.status)
            lastDriverStatus = EldEvent(
                time = event.time.millis, id = event.uniqueId.orEmpty(), type = nextQueuedStatus,
                location = event.locationDescription, coordinates = event.coordinates, notes = event.notes,
                odometer = event.odometer ?: -1.0, engineHours = event.engineHours ?: -1.0, vehicleId = event.vehicleId
            ).also { it.driverId = event.driverId; it.needSync = !event.isSynced }
        }

    /** The day the log screen shows. */
    @get:JvmName("selectedDayHosValue")
    @set:JvmName("selectedDayHosValue")
    var selectedDayHos: DayHos? = null

    fun getSelectedDayHos(): DayHos? = selectedDayHos

    fun setSelectedDayHos(value: DayHos?) {
        selectedDayHos = value
    }

    /** Today's hours of service, as HosService last calculated them. */
    @set:JvmName("currentDayHosValue")
    var currentDayHos: DayHos? = null

    fun setCurrentDayHos(value: DayHos?) {
        currentDayHos = value
    }

    /** True until the session is loaded (login or SessionChecker's restore). */
    var empty = true

    @set:JvmName("setIsEmpty")
    var isEmpty: Boolean
        get() = empty
        set(value) {
            empty = value
        }

    /** A server session is open (its id is stored). */
    val isSession: Boolean
        get() = Pref.getSessionId().isNotEmpty()

    fun clear() {
        Logger.logToFileNew("UserData", "UserData HAS BEEN CLEARED!!!")
        empty = true
        currentVin = ""
        currentMac = ""
        // Goes through the setter, so the telematics preference and currentVin are reset too;
        // settings is not cleared.
        currentVehicle = VehicleToConfirm.skeletonInstance()
        driver = DriverInfo.skeletonInstance()
        currentDutyEvent = null
        lastLocation = null
        lastDriverStatus = EldEvent()
        lastEngineStatus = EldEvent()
        lastIntermediateLocation = null
        lastAdverseDrivingCondition = null
        nextQueuedStatus = EldEventType.NA
        datesToRemakeSign.clear()
        selectedDayHos = null
        currentDayHos = null
    }

    /**
     * Reloads the stored driver and the selected vehicle from Realm, so events logged from a
     * service carry the current driver, vehicle and home terminal. Parts not stored are kept.
     * Takes [realm] over and closes it. [database] is not read: events, settings and
     * hours of service stay as their owners last set them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun refresh(realm: Realm, database: EldDatabase) {
        realm.use { r ->
            val driverId = Pref.getDriverId()
            if (driverId.isEmpty()) return
            DBManager.getInstance().getDriverInfoByInternalIdFromDbSync(r, driverId)
                ?.let { driver = it }
            val vehicleId = Pref.getSelectedVehicleId()
            if (vehicleId.isNotEmpty()) {
                DBManager.getInstance().getVehicleByInternalId(r, vehicleId)
                    ?.let { currentVehicle = r.copyFromRealm(it) }
            }
        }
    }

    fun getCurrentDutyEventType(): DutyStatus {
        return currentDutyEvent?.dutyStatus ?: DutyStatus.Undefined
    }

    /** The confirmed vehicle's internal (server) id; -1 without one. */
    val currentVehicleId: Long
        get() = currentVehicle.internalId?.toLongOrNull() ?: -1L

    /**
     * Both the driver and the settings must carry a positive driver id.
     */
    val isValid: Boolean
        get() = driver.id > 0 && (settings.id.toLongOrNull() ?: 0L) > 0

    val isInvalid: Boolean
        get() = !isValid

    @Deprecated("Use value driverIdNew or sessiondata usecase", ReplaceWith("val driverIdNew"))
    @get:JvmName("driverIdValue")
    val driverId: Long
        get() = driver.id

    fun getDriverId(): Long = driver.id

    fun isProfileReadOnly(dateKey: String): Boolean {
        val isSkipHomeTerminalConfirmation = driver.isSkipHomeTerminalConfirmation
        // The skip flag wins; without readOnlyFrom a day is never read-only.
        if (isSkipHomeTerminalConfirmation) return false
        val serverTime = driver.readOnlyFrom ?: return false

        // Start of the day after dateKey in the home terminal zone; the day is read-only when that
        // moment is at or after readOnlyFrom.
        val dateVal = DateTime(dateKey, DateTimeUtil.getHomeTerminalTimeZone())
            .plusDays(1).withTimeAtStartOfDay()

        Log.d("[PROFILE_READ_ONLY]", "isProfileReadOnly: KEY -> $dateKey")
        Log.d("[PROFILE_READ_ONLY]", "isProfileReadOnly: DATE -> $dateVal")
        Log.d("[PROFILE_READ_ONLY]", "isProfileReadOnly: SERVER -> $serverTime")

        return dateVal.millis >= serverTime.millis
    }

    const val MINUTES_IDLE_TO_DRIVE_CONFIRMATION = 5L
}
