/*
 * Sends the current MAC value to the server and, on success, stores it on the in-memory vehicle
 * and on the saved vehicle record. A synchronized flag lets only one save run at a time, so calls
 * made while one is in flight are dropped, not queued. The request runs on the network executor,
 * and the flag is cleared at the end of that task.
 */
package com.ut.eld.data.repository

import android.content.Context
import com.ut.eld.App
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.MacParams
import com.ut.eld.data.UserData
import com.ut.eld.shared.Logger
import kotlinx.coroutines.runBlocking
import com.ut.eld.threading.AppExecutors

object MacRepo {
    private const val TAG = "MacRepo"
    private fun log(msg: String?) {
        Logger.logToFileNew(TAG, "[LOG_MAC] : $msg")
    }

    @Volatile
    private var isWorking = false

    fun saveMac(context: Context?, mac: String?) {
        val userData = UserData
        // The vehicle is read before the request, so a success updates this vehicle even if the
        // current one changes in the meantime.
        val currentVehicle = userData.currentVehicle
        synchronized(this) {
            if (isWorking) return
            isWorking = true
        }

        userData.currentMac = mac ?: ""

        AppExecutors.networkIO().execute {
            val params = MacParams(UserData.currentMac)
            log(params.logXmlString())
            val resource = Resource.fromCall(RetrofitManager
                    .getApi()
                    .saveMac(params.toRequestBody(), params.buildCheckSum()))
            log(resource.inspect())
            if (resource.isSuccessfull()) {
                // Mark this mac in UserData
                userData.currentVehicle = currentVehicle.apply { setMac(userData.currentMac) }
                // Save locally
                runBlocking {
                    // The local save is skipped when the context is not the App instance.
                    val vehicleRep = (context as? App)?.vehicleRepository ?: return@runBlocking
                    vehicleRep.findById(UserData.currentVehicleId)?.let { vehicleRep.saveVehicle(it.copy(mac = UserData.currentMac)) }
                }
            }
            isWorking = false
        }
    }
}
