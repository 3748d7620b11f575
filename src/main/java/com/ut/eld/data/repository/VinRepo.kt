/*
 * Sends a newly read VIN for the current vehicle to the server. On success it stores the VIN in
 * UserData, in the Realm vehicle record and in today's profile. Validation runs on the calling
 * thread and the request runs on the network executor, with results posted to an optional
 * LiveData. The volatile isWorking flag is shared with the executor task; calls made while a
 * request is in flight return without posting anything.
 */
package com.ut.eld.data.repository

import androidx.lifecycle.MutableLiveData

import com.ut.eld.RealmProvider
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.VinParams
import com.ut.eld.data.UserData
import com.ut.eld.data.db.DBManager
import com.ut.eld.loading
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.VinValidator
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.chat.core.room.getProfileForDateKey
import com.ut.eld.view.chat.core.room.update
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm

object VinRepo {
    private const val TAG = "VinRepo"

    internal fun log(msg: String) {
        Logger.logToFileNew("VinRepo", "[LOG_VIN] : $msg");
    }

    /**
     * Set on the calling thread before the task is queued and cleared by the task after its result
     * is posted.
     */
    @Volatile
    private var isWorking = false

    fun saveVin(database: EldDatabase, vin: String?, liveData: MutableLiveData<Resource<BaseEldResponse>>?) {
        // Captured before the request, so the task below uses this vehicle's internalId even if
        // the current vehicle changes while the call is in flight.
        val vehicle: VehicleToConfirm = UserData.currentVehicle
        if (isWorking) return
        // A VIN equal to the one already stored, including null matching null, is reported as an
        // error without a request.
        if (UserData.currentVin == vin) {
            liveData?.postValue(Resource.error("Vin already processed"))
            log("Vin number is already processed")
            return
        }
        if (!VinValidator.isVinValid(vin)) {
            liveData?.postValue(Resource.error("Invalid vin"))
            log("Vin number is invalid $vin")
            return
        }

        val internalId = vehicle.internalId
        // Without an internalId the VIN cannot be attached to a stored vehicle, so nothing is
        // sent.
        if (internalId.isNullOrEmpty()) {
            liveData?.postValue(Resource.error("Unable to find vehicle for vin assignment"))
            return
        }
        // Marked busy before the request, so calls made meanwhile return early at the busy check above.
        requireNotNull(vin)
        isWorking = true
        AppExecutors.networkIO().execute {
            liveData?.apply { loading(this) }
            val params = VinParams(vin)
            log(params.logXmlString())
            val bar = Resource.fromCall(
                RetrofitManager.getApi().saveVin(params.toRequestBody(), params.buildCheckSum())
            )
            log(bar.inspect())
            if (bar.isSuccessfull()) {
                // Stored before the local updates, so a repeat call with the same VIN is rejected
                // by the check above.
                UserData.setCurrentVin(vin)
                //update local data
                RealmProvider.writeReadTransaction {
                    // Today's profile is selected by the home-time date formatted as yyyy-MM-dd.
                    val profile = database.profileDao().getProfileForDateKey(
                        DateTimeUtil.homeTimeNow().toString("yyyy-MM-dd")
                    )
                    UserData.currentVehicle.vin = vin

                    DBManager.getInstance().getVehicleByInternalId(it, vehicle.internalId)
                        ?.vin = vin
                    // The profile is written only when its VIN changes, and needSync makes
                    // ProfileRepo.syncProfile send it later.
                    if (profile.vin != vin) {
                        profile.needSync = true
                        profile.vin = vin

                        database.profileDao().update(profile)
                        log("vin updated in db")
                    }
                }
            }
            // Posted for failures as well as successes, so the observer receives the server's
            // error.
            liveData?.postValue(bar)
            isWorking = false
        }
    }
}
