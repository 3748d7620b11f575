/*
 * Sends a request for the inspection output file, built from the current vehicle and driver data,
 * and reports its progress and result through one LiveData. The only method runs on the network
 * executor inside a Realm transaction. It syncs history first, then takes odometer and
 * engine-hours text from the in-memory vehicle stats. When the sync fails and those stats look
 * missing, it takes them from the last unsynced ELD event in the database instead, sends the
 * request and posts the result.
 */
package com.ut.eld.view.inspection

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ut.eld.RealmProvider
import com.ut.eld.api.Resource
import com.ut.eld.api.body.SendOutputFileParam
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.api.model.FMCSAResponse
import com.ut.eld.data.UserData
import com.ut.eld.data.repository.HistoryRepo
import com.ut.eld.loading
import vehicle.VehicleStats
import com.ut.eld.shared.EldViewModel
import com.ut.eld.shared.Pref
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.network.RetrofitModule

class InspectionModuleViewModel(application: Application) : EldViewModel(application), Loggable {

    // region: Variables
    val outputFileLiveData = MutableLiveData<Resource<FMCSAResponse>>()
    // endregion: Variables


    // region: Public Methods

    fun sendOutputFileToDot(location: ELDLocation?, comment: String) {
        // Sync, database reads and the HTTP call all block, so the whole body stays off the main
        // thread.
        AppExecutors.networkIO.execute {
            // Set before any work, so the loading state always comes before the result posted at
            // the end.
            outputFileLiveData.loading()
            RealmProvider.writeReadTransaction { realm ->
                // if history is not synced and in-memory truck stats are missing, take them from the DB
                val isHistorySynced = HistoryRepo.syncAll(app, realm, false)
                // The sync result decides below whether the in-memory stats are used as they are
                // or the database is searched.
                logToFile("sendOutputFileToDot: isHistorySynced $isHistorySynced")
                val vin = Pref.getVin()
                val eldDeviceType = Pref.getEldDeviceType()

                var truckingOdometer = "${VehicleStats.odometer}"
                var truckingEngineHours = "${VehicleStats.engineHours}"
                // The zero check compares text. A stat that prints as "0.0" counts as missing,
                // while one that prints as "0" would not. For example, if sync fails and the
                // odometer prints "0.0", the DB path runs even when the engine hours are set.
                if (isHistorySynced.not() && (truckingOdometer.toString() == "0.0" || truckingEngineHours.toString() == "0.0" || eldDeviceType.isEmpty())) {
                    var vehicleId = UserData.currentVehicle.internalId
                    // Falls back to the stored selected vehicle when the current vehicle has no
                    // internal id. If both are empty, no lookup happens and the in-memory strings
                    // are kept.
                    if (vehicleId.isEmpty())
                        vehicleId = Pref.getSelectedVehicleId()
                    logToFile("sendOutputFileToDot: vehicleId $vehicleId")

                    if (vehicleId.isNotEmpty()) {
                        val lastUnsyncedEventFromDB = database.eldEventsDao().getLastUnsyncedEldEventWithTruckStatsByVehicleId(
                            driverId = UserData.driverId, vehicleId = vehicleId.toLong()
                        )
                        logToFile("sendOutputFileToDot: try to fetch truck data from the last eld event")

                        // If no matching event exists, both fields become empty strings rather
                        // than keeping the in-memory values.
                        truckingOdometer = lastUnsyncedEventFromDB?.let  { "${it.odometer}" } ?: ""
                        truckingEngineHours = lastUnsyncedEventFromDB?.let { "${it.engineHours}" } ?: ""
                        logToFile("sendOutputFileToDot: Not synced event from DB with truck stat data -> $lastUnsyncedEventFromDB")
                    }

                }else if (isHistorySynced.not()) {
                    log("sendOutputFileToDot: " +
                            "Having in-memory Truck Stat data: Odometer ${VehicleStats.odometer}, Engine HRS: ${VehicleStats.engineHours}" +
                            ". Skip database search. To test db query - force stop the app from settings.")
                }

                val body = SendOutputFileParam(
                    location = location,
                    comment = comment,
                    eldDeviceType = Pref.getEldDeviceType(),
                    truckingOdometer = truckingOdometer,
                    truckingEngineHours = truckingEngineHours,
                    vin = vin
                )
                logToFile("sendOutputFileToDot: ${body.logXmlString()}")
                // The request body and its checksum are both built from the same parameter object.
                val sent = Resource.fromCall(RetrofitModule.eldApi.sendFMCSAReport(body.toRequestBody(), body.buildCheckSum()))
                logToFile("sendOutputFileToDot: ${sent.inspect()}")
                // postValue is used because this runs on a background thread.
                outputFileLiveData.postValue(sent)
            }
        }
    }

    // endregion: Public Methods
}
