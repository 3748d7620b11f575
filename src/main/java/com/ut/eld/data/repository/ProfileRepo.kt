/*
 * Records odometer segments into each day's driver profile stored in Room, and pushes pending
 * profiles to the server. Status changes and saveAt12AmAsync both feed the private saveOdometer.
 * It builds an Odometer from a start and end reading and attaches it to the current vehicle in the
 * profile for the date. It then recomputes the profile's total distance and sets the needSync and
 * needOdometersSync flags. syncProfile reads those flags to pick the server endpoint and clears
 * both after a successful call, so syncAll retries whatever is still flagged.
 */
package com.ut.eld.data.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData

import com.ut.eld.EldEventType
import com.ut.eld.RealmProvider
import com.ut.eld.api.Resource
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.ProfileParams
import com.ut.eld.api.model.EldEvent
import com.ut.eld.data.UserData
import com.ut.eld.loading
import vehicle.VehicleStats
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.success
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.chat.core.room.getProfileForDateKey
import com.ut.eld.view.chat.core.room.insert
import com.ut.eld.view.chat.core.room.update
import com.ut.eld.view.tab.profile.data.model.Odometer
import com.ut.eld.view.tab.profile.data.model.Profile
import com.ut.eld.view.tab.profile.data.model.ProfileVehicle
import com.ut.eld.view.tab.signredesign.SignRepo
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm

import io.realm.Realm

object ProfileRepo {

    internal fun log(msg: String) {
        Logger.logToFileNew("ProfileRepo", msg)
    }

    /**
     * Runs inside a Realm transaction supplied by the caller; Realm is used only to look up a
     * vehicle that is missing from the profile.
     */
    private fun saveOdometer(database: EldDatabase, realm: Realm, startOdometer: Double, endOdometer: Double, dateKey: String) {

        log("[SAVE_ODOMETER] :: APP VERSION 3.8.2")
        //!!! create and validate new Odometer record
        val newOdometer = Odometer().apply {
            // toInt truncates the readings, so 1000.9 is stored as 1000.
            this.start = startOdometer.toInt()
            this.end = endOdometer.toInt()
            time = DateTimeUtil.getUtcNowIsoString()
            // A start of 1000 and an end of 1250 give 250, while a zero start gives -1; a reversed
            // pair such as 1250 to 1000 gives -250, and the check below rejects both.
            this.distance = if (this.start > 0 && this.end > 0)
                this.end - this.start
            else -1
        }
        log("[SAVE_ODOMETER] :: $newOdometer")

        if (newOdometer.distance > 0) {
            log("[SAVE_ODOMETER] :: CREATED!")
            //!!! get profile and find vehicle with odometers
            val profile = database.profileDao().getProfileForDateKey(dateKey)
            val currentVehicleId = UserData.currentVehicle.vehicleId
            var vehicle: ProfileVehicle? = profile.vehicleList.find {
                it.id == currentVehicleId.toLong()
            }

            log("[SAVE_ODOMETER] :: vehicle $currentVehicleId is found ?-> ${vehicle != null}")
            //!!! if vehicle is null try to find vehicle again by its internal id
            if (vehicle == null) {
                // Falls back to the driver's vehicle whose internalId equals the current vehicle
                // id; the converted vehicle is added to the profile list, which is persisted only
                // by the update further down.
                val vehicleTemp: VehicleToConfirm? =
                    realm.where(VehicleToConfirm::class.java)
                        .equalTo("driverId", UserData.getDriver().driverId)
                        .equalTo("internalId", currentVehicleId)
                        .findFirst()

                if (vehicleTemp != null) {
                    vehicle = vehicleTemp.toProfileVehicle()
                    profile.vehicleList.add(vehicle)
                    log("[SAVE_ODOMETER] :: vehicle found $vehicle")
                }
            }

            if (vehicle != null) {
                //!!! validate duplicate odometers
                val duplicatedOdometer =
                    vehicle.odometers.find { it.start == newOdometer.start }

                if (duplicatedOdometer != null) {
                    vehicle.odometers.remove(duplicatedOdometer)
                    log("[SAVE_ODOMETER] :: removed duplicated odometer")
                } else {
                    //!!! update profile fields and db
                    vehicle.odometers.add(newOdometer)
                    // If the profile is already waiting for a general sync, the odometer flag is
                    // cleared so syncProfile uses the general endpoint; otherwise both flags are
                    // set and the odometer endpoint is used.
                    if (profile.needSync) {
                        profile.needOdometersSync = false
                    } else {
                        profile.needSync = true
                        profile.needOdometersSync = true
                    }
                    // Total distance is rebuilt from every vehicle's odometers, counting only
                    // positive spans, so 100 to 150 plus 200 to 190 gives 50.
                    profile.distance = 0.0
                    profile.vehicleList.map { it.id to it.odometers }.forEach {
                        for (o in it.second) {
                            val distance = o.let { odometer -> odometer.end - odometer.start }
                            if (distance > 0) profile.distance += distance
                        }
                    }
                    database.profileDao().update(profile)
                    log("[SAVE_ODOMETER] :: profile updated in db, TOTAL distance is ${profile.distance}")
                }
            } else {
                log("[SAVE_ODOMETER] :: failed to find a vehicle")
            }
        } else {
            log("[SAVE_ODOMETER] :: incorrect odometer: START ${newOdometer.start}, END ${newOdometer.end}")
        }
    }

    /**
     * Works only when the day is editable, odometers are not hidden and the next queued status is
     * Driving, then runs on the disk executor. It closes the current segment at the live odometer
     * reading.
     */
    fun saveAt12AmAsync(database: EldDatabase, dateKey: String) {
        if (!UserData.isProfileReadOnly(dateKey) && !UserData.getDriver().isHideOdometersAndEngineHours) {
            if (UserData.getNextQueuedStatus() == EldEventType.Driving) {
                AppExecutors.diskIO().execute {
                    log("[SAVE_ODOMETER] :: SAVING AT ${DateTimeUtil.utcNow()} UTC for date $dateKey")
                    RealmProvider.writeReadTransaction { realm ->
                        val lastEvent = database.eldEventsDao().getLastEventOfType(
                            UserData.getDriverId(),
                            *UserData.getDutyStatusTypes()
                        )
                        if (lastEvent != null) {
                            // A segment is recorded only if the last duty-status event was made in
                            // the current vehicle, since its odometer is the segment start.
                            if (lastEvent.vehicleId == UserData.currentVehicleId) {
                                log("[SAVE_ODOMETER] :: lastEvent $lastEvent")
                                val end = VehicleStats.currentOdometer.toDouble()
                                saveOdometer(database, realm, lastEvent.odometer, end, dateKey)
                                // The last status's odometer moves to the end reading, so a last
                                // event at 1000 and a live reading of 1120 record 120, and the
                                // next segment starts from 1120.
                                UserData.getLastDriverStatus().odometer = end
                                log("[SAVE_ODOMETER] :: DONE!")
                            } else {
                                log("[SAVE_ODOMETER] :: Driver using different vehicle!!. PREVIOUS id [${lastEvent.vehicleId}], CURRENT id [${UserData.currentVehicleId}]")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a segment only when leaving Driving or YardMoves for any other status. Driving to
     * OnDuty records one; Driving to YardMoves records nothing, because the movement continues.
     */
    fun saveOdometer(
        database: EldDatabase,
        realm: Realm,
        currentStatus: EldEvent,
        newStatus: EldEvent,
        dateKey: String
    ) {
        if (!UserData.isProfileReadOnly(dateKey)) {

            if (!UserData.getDriver().isHideOdometersAndEngineHours) {

                val currentStatusType = currentStatus.type
                val newStatusType = newStatus.type
                log("saveOdometer: current status $currentStatusType, new status $newStatusType")

                val fromRideMove =
                    currentStatusType == EldEventType.Driving || currentStatusType == EldEventType.YardMoves
                val toNotRideMove =
                    !(newStatusType == EldEventType.Driving || newStatusType == EldEventType.YardMoves)

                if (fromRideMove && toNotRideMove) {
                    log("[SAVE_ODOMETER] :: current status $currentStatusType, new status $newStatusType")
                    val distanceStart = currentStatus.odometer
                    val distanceEnd = VehicleStats.currentOdometer.toDouble()
                    saveOdometer(database, realm, distanceStart, distanceEnd, dateKey)
                }
            } else {
                log("saveOdometer: isHideOdometersAndEngineHours enabled")
            }
        } else {
            log("saveOdometer: Profile is read only")
        }
    }

    /**
     * loading is posted on the calling thread and success is posted after the local save but
     * before the network sync, so the LiveData does not report the server result.
     */
    fun saveProfileAsync(
        eldDatabase: EldDatabase,
        profile: Profile,
        liveData: MutableLiveData<Resource<BaseEldResponse>>
    ) {
        loading(liveData)
        AppExecutors.diskIO().execute {
            profile.computeTotalDistance()
            // Marks the profile for a general sync without the odometer endpoint; syncProfile
            // reads these flags.
            profile.needSync = true
            profile.needOdometersSync = false
            eldDatabase.profileDao().insert(profile)
            // Signatures for the profile's date are invalidated, and the selected day's HOS is
            // refreshed so it reflects the saved profile.
            RealmProvider.readOnlyTransaction { realm ->
                SignRepo.invalidateSignForDateKeys(realm, profile.date)
                UserData.getSelectedDayHos()?.refresh(eldDatabase, realm)
            }
            success(liveData)
            syncProfile(eldDatabase, profile)
        }
    }

    @WorkerThread
    fun syncAll(eldDatabase: EldDatabase): Boolean {
        val profileList = eldDatabase.profileDao().getNotSynced(UserData.getDriverId())
        if (profileList.isEmpty()) return true
        if (profileList.isNotEmpty()) {
            log("syncAll: profiles ${profileList.size}")
            for (profile in profileList) {
                log("syncAll: started sync $profile")
                syncProfile(eldDatabase, Profile.of(profile))
            }
        }
        return eldDatabase.profileDao().getNotSynced(UserData.getDriverId()).isEmpty()
    }

    @WorkerThread
    fun syncProfile(database: EldDatabase, profile: Profile): Resource<BaseEldResponse> {
        val isProfileReadOnly = UserData.isProfileReadOnly(profile.date)
        val params = ProfileParams(profile, isProfileReadOnly)
        log("[SYNC] : ${params.logXmlString()}")
        val bar =
            if (profile.needOdometersSync)
                Resource.fromCall(
                    RetrofitModule.eldApi.updateProfileFormOdometers(
                        params.toRequestBody(), profile.date, params.buildCheckSum()
                    )
                )
            else
                Resource.fromCall(
                    RetrofitModule.eldApi.updateProfileForm(
                        params.toRequestBody(), profile.date, params.buildCheckSum()
                    )
                )
        log("[SYNC] : ${bar.inspect()}")
        if (bar.isSuccessfull()) {
            profile.needSync = false
            profile.needOdometersSync = false
            database.profileDao().update(profile)
            log("[SYNC] : done!")
        }
        return bar
    }
}
