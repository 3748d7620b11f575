/*
 * Decides, each time an activity needs it, whether a driver session exists, and routes the app to
 * match. When no driver id is stored, it sends the user to login; if UserData holds no settings,
 * it first loads the last-used settings on the disk executor. When a driver id is stored but
 * UserData is empty, it rebuilds UserData from the Room event store and Realm on the disk
 * executor, then switches back to the UI thread. Once a session is present, the splash screen goes
 * to vehicle confirmation and any other screen runs the caller's callback. UserData is the shared
 * state, and its isEmpty flag picks between the slow restore and the direct path.
 */
package com.ut.eld.data

import android.app.Activity

import com.ut.eld.RealmProvider
import com.ut.eld.services.LocationService
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.forgotPassword.view.ForgotPasswordActivity
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.settings.SwitchServerActivity
import com.ut.eld.view.splash.view.SplashActivity
import com.ut.eld.view.vehicle.view.ConfirmVehicleActivityKt
import com.ut.eld.EldEventType
import com.ut.eld.data.db.DBManager
import com.ut.eld.view.chat.core.model.UserSettings
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.api.model.EldEvent
import app.event.EventMapper
import app.event.model.DutyEventHelper
import duty.DutyStatus
import event.EventEntity

object SessionChecker {

    private fun log(msg: String) {
        Logger.logToFileNew("SessionChecker", msg)
    }

    /** The Room event as the older EldEvent that UserData holds. */
    private fun EventEntity.toEldEvent() = EldEvent(
        time = timestamp, id = serverEventId ?: "", type = eldEventTypeOf(type),
        location = locationDescription, coordinates = coordinates, notes = notes,
        odometer = accumulatedVehicleMiles ?: -1.0, engineHours = elapsedEngineHours ?: -1.0,
        vehicleId = vehicleId ?: -1L
    ).also { it.driverId = driverId; it.needSync = !isSynced }

    /**
     * Statuses whose names differ between the two enums are mapped one by one, for example
     * DutyOnYardMoves becomes YardMoves, and every other status falls through to a lookup by name.
     */
    private fun eldEventTypeOf(status: DutyStatus): EldEventType = when (status) {
        DutyStatus.DutyDriving -> EldEventType.Driving
        DutyStatus.DutyOn -> EldEventType.OnDuty
        DutyStatus.DutyOff -> EldEventType.OffDuty
        DutyStatus.DutySleeper -> EldEventType.Sleeper
        DutyStatus.DutyOffPersonalConveyance -> EldEventType.PersonalConveyance
        DutyStatus.DutyOnYardMoves -> EldEventType.YardMoves
        // IntermediateLocation, engine power and ADC share their names; the rest have no EldEventType.
        else -> EldEventType.ofString(status.name)
    }

    /**
     * The callback runs only for exempt screens or once a session is present, either at once or
     * later on the UI thread after a restore. It is never run when the user is sent to login or
     * when the activity is the splash screen.
     */
    fun checkIsSession(activity: Activity, function: () -> Unit) {
        if (activity !is SwitchServerActivity && activity !is ForgotPasswordActivity) {
            val driverId = Pref.getDriverId()
            // An empty stored driver id is taken as no one being logged in.
            if (driverId.isEmpty()) {
                // Login is opened after the background lookup whether or not settings were found,
                // because a null result just leaves UserData.settings unchanged.
                if (UserData.settings.isEmpty()) {
                    AppExecutors.diskIO().execute {
                        val lastSettings =
                            EldDatabase.instance(activity).userSettingsDao().findLastUsed()
                        log("[LAST_USED_SETTINGS] :: $lastSettings")
                        if (lastSettings != null)
                            UserData.settings = lastSettings
                        activity.runOnUiThread {
                            // This check stops the login screen from relaunching itself and
                            // finishing its own task.
                            if (activity !is LoginActivity) {
                                log("Login")
                                LoginActivity.launchClearTop(activity)
                                activity.finishAffinity()
                            }
                        }
                    }
                } else if (activity !is LoginActivity) {
                    log("Login")
                    LoginActivity.launchClearTop(activity)
                    activity.finishAffinity()
                }
            } else {
                // A driver id is stored but the in-memory session is empty, so it is rebuilt from
                // the databases off the main thread.
                if (UserData.isEmpty) {
                    AppExecutors.diskIO().execute {
                        val db = EldDatabase.instance(activity)
                        // The Realm read-only transaction is needed by the vehicle and driver
                        // lookups below; the Room queries also run inside it.
                        RealmProvider.readOnlyTransaction { realm ->
                            val lastDriverStatus = db.eldEventsDao()
                                .lastEventForTypesOrNull(
                                    driverId.toLong(),
                                    *DutyEventHelper.dutyStatusTypes()
                                )

                            // With no duty-status event for this driver, the session cannot be
                            // restored, so on any screen but login the stored id is cleared and
                            // login is opened.
                            if (lastDriverStatus == null) {
                                activity.runOnUiThread {
                                    if (activity !is LoginActivity) {
                                        LoginActivity.launchClearTop(activity)
                                        activity.finishAffinity()
                                        Pref.saveDriverId("")
                                        log("Login")
                                    }
                                }
                            } else {
                                UserData.currentDutyEvent = EventMapper.toDomain(lastDriverStatus)
                                var settings = db.userSettingsDao().find(driverId)
                                // A driver without a saved settings row gets the skeleton
                                // instance, which is still stamped and passed to update.
                                if (settings == null) {
                                    settings = UserSettings.skeletonInstance()
                                }

                                settings.lastUsedAgo = System.currentTimeMillis()
                                db.userSettingsDao().update(settings)
                                val lastIntermediateLocation = db.eldEventsDao()
                                    .lastEventForTypesOrNull(
                                        driverId.toLong(),
                                        DutyStatus.IntermediateLocation
                                    )
                                if (lastIntermediateLocation != null) {
                                    // The Room entity is converted with toEldEvent, so a missing
                                    // odometer, engine hours or vehicle id becomes -1.
                                    UserData.lastIntermediateLocation = lastIntermediateLocation.toEldEvent()
                                    log("lastIntermediateLocation $lastIntermediateLocation")
                                }
                                val selectedVehicleId = Pref.getSelectedVehicleId()

                                val vehicle =
                                    DBManager.getInstance()
                                        .getVehicleByInternalId(realm, selectedVehicleId)

                                // When no vehicle matches the saved id, UserData.currentVehicle
                                // keeps whatever it held before.
                                if (vehicle != null) {
                                    Logger.logToFileNew("SessionChecker", "Vehicle Restored")
                                    UserData.currentVehicle =
                                        realm.copyFromRealm(vehicle)
                                }
                                UserData.settings = settings

                                val driver = DBManager.getInstance().getDriverInfoByInternalIdFromDbSync(realm, driverId)
                                if(driver != null) {
                                    UserData.driver = driver
                                }

                                // The flag is set only after every field above is filled, so later
                                // calls take the direct branch further down.
                                UserData.isEmpty = false
                                activity.runOnUiThread {
                                    // The splash screen is sent to vehicle confirmation and
                                    // LocationService is stopped instead of running the callback.
                                    if (activity is SplashActivity) {
                                        ConfirmVehicleActivityKt.launch(activity)
                                        LocationService.stopService(activity)
                                        activity.finishAffinity()
                                        log("Confirm Vehicle")
                                    } else {
                                        log("Function")
                                        function()
                                    }
                                }
                                // These logs run on the disk thread and may come before the
                                // UI-thread block above has run.
                                log("SESSION RESTORED!")
                                log("driver -> ${UserData.driver.driverId}")
                                log("currentVehicle -> ${UserData.currentVehicle}")
                                log("lastDriverStatus -> ${UserData.lastDriverStatus}")
                                log("lastIntermediateLocation -> ${UserData.lastIntermediateLocation}")

                            }
                        }
                    }
                } else {
                    // The session is already in memory, so the same routing runs at once on the
                    // calling thread.
                    if (activity is SplashActivity) {
                        ConfirmVehicleActivityKt.launch(activity)
                        LocationService.stopService(activity)
                        activity.finishAffinity()
                        log("Confirm Vehicle")
                    } else {
                        log("Function")
                        function()
                    }
                }
            }
        } else {
            // The server-switch and password-reset screens run the callback without any session
            // check.
            function()
        }
    }

}
