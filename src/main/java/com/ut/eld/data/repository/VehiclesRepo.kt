/*
 * Keeps the driver's vehicle list and vehicle-assignment history in step across the Realm store,
 * the Room profile database and the server. getVehicles shows cached vehicles first, then fetches
 * the server list, merges live odometer and engine hours into the selected vehicle, saves the list
 * to both stores and refreshes the in-memory id-to-name map. Vehicle sessions are recorded as
 * VehicleAssignment rows flagged needSync; creating one closes the previous open row, and
 * syncVehicleAssignments uploads every flagged row in one XML request and deletes them once
 * accepted. The public assignVehicle runs a whole selection: preferences, server confirm or local
 * fallback, then the day's profile. Progress reaches callers through optional LiveData as loading,
 * success or error.
 */
package com.ut.eld.data.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import com.ut.eld.App
import com.ut.eld.RealmProvider
import com.ut.eld.api.EncodingUtil
import com.ut.eld.api.MD5
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.XmlUtils
import com.ut.eld.api.body.ConfirmVehicleBody
import com.ut.eld.api.model.VehicleAssignment
import com.ut.eld.data.UserData
import com.ut.eld.data.db.DBManager
import com.ut.eld.loading
import com.ut.eld.services.LogoutHelper
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.Validator
import com.ut.eld.success
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.chat.core.room.getProfileForDateKey
import com.ut.eld.view.chat.core.room.insert
import com.ut.eld.view.chat.core.room.update
import com.ut.eld.view.tab.signredesign.SignRepo
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm
import com.ut.eld.write
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.coroutines.runBlocking
import vehicle.Vehicle

/**
 * Singleton whose only mutable state is vehicleNamesHashMap, written by getVehicles and read by
 * getVehicleNameForId.
 */
object VehiclesRepo {

    private const val TAG = "VehiclesRepo"
    // Salt for the request checksum
    private const val SALT = "YOUR_CHECKSUM_SALT"
    /**
     * Maps server internal id to vehicle id text. It is null until getVehicles first gets a valid
     * list or falls back to cached data, and each refresh replaces the whole map.
     */
    private var vehicleNamesHashMap: Map<Long, String>? = null


    internal fun log(msg: String) {
        Logger.logToFileNew(TAG, msg)
    }

    /**
     * Only this driver's rows still awaiting upload, sorted by startTime ascending, so last() is
     * the most recent session.
     */
    private fun getNotSyncedAssignments(realm: Realm, driverId: String): RealmResults<VehicleAssignment> {
        return realm.where(VehicleAssignment::class.java)
            .equalTo("driverId", driverId)
            .equalTo("needSync", true)
            .findAll()
            .sort("startTime")
    }


    /**
     * Stamps the current UTC time as the end of the latest unsynced assignment while it is open; with
     * no pending assignment nothing changes, but success is still posted.
     */
    fun closeLastVehicleSession(liveData: MutableLiveData<Resource<Boolean>>? = null) {
        // Work runs on the disk executor, so the caller returns at once and LiveData values are
        // posted from the background thread.
        AppExecutors.diskIO().execute {
            liveData?.postValue(Resource.loading())

            Realm.getDefaultInstance().use { realm ->
                val driverId = Pref.getDriverId()
                val allNotSyncedAssignments = getNotSyncedAssignments(realm, driverId)

                val exitSessionTime = DateTimeUtil.utcNow()
                log("[CLOSE_LAST_VEHICLE] :: db size ${allNotSyncedAssignments.size}")

                if (allNotSyncedAssignments.isNotEmpty()) {
                    allNotSyncedAssignments.last()?.let { last ->
                        realm.write {
                            // The isClosed check keeps an end time that is already set, for
                            // example one written by createVehicleAssignment when switching
                            // vehicles.
                            if (!last.isClosed) last.setEndTime(exitSessionTime)

                            val startTime = last.startTime
                            val endTime = last.endTime

                            if (startTime != null && endTime != null) {
                                // Example: start 10:00:00 and end 11:30:15 give 5,415,000 ms.
                                val duration = endTime.millis - startTime.millis
                                log("[CLOSE_LAST_VEHICLE] :: [ASSIGNMENT_CLOSED] $startTime <-> $endTime, duration ${DateTimeUtil.formatHhMmSs(duration)}")
                            }
                        }
                    }
                }

                // Success is posted whether or not a row was closed.
                liveData?.postValue(Resource.success())
            }
        }
    }

    /**
     * Returns an empty string both before the map is filled and for an unknown id, so callers
     * cannot tell these cases apart.
     */
    fun getVehicleNameForId(id: Long): String {
        return vehicleNamesHashMap?.get(id) ?: run {
            ""
        }
    }

    /**
     * Loading is posted on the caller's thread before the network executor takes over.
     */
    fun getVehicles(liveData: MutableLiveData<Resource<List<VehicleToConfirm>>>? = null) {
        liveData?.postValue(Resource.loading())

        // Declared outside the transaction so the catch block can still return whatever cached
        // list was read.
        var dbData: List<VehicleToConfirm>? = null
        var lastStatus: String? = null

        log("getVehicles :: start")

        AppExecutors.networkIO().execute {
            try {
                RealmProvider.readOnlyTransaction { realm ->
                    val driverId = Pref.getDriverId()
                    val dbDataFromDbSync = DBManager.getInstance().getVehiclesToConfirmFromDbSync(realm, driverId)

                    log("getVehicles :: db data size -> ${dbDataFromDbSync.size}")

                    dbData = if (dbDataFromDbSync.isNotEmpty()) {
                        // copyFromRealm detaches the objects so they stay usable after the
                        // read-only transaction closes and on the main thread; posting them as
                        // loading data lets the UI show the cache before the server answers.
                        realm.copyFromRealm(dbDataFromDbSync).also {
                            liveData?.postValue(Resource.loading(it))
                        }
                    } else {
                        emptyList()
                    }

                    val response = Resource.fromCall(
                        RetrofitManager.getApi().getVehiclesList()
                    )

                    val body = response.data
                    val status = body?.status?.toStatusV1()

                    // With the database available, a status that calls for logout ends the call
                    // with no further LiveData value after loading.
                    if (Pref.isDatabaseAvailable()) {
                        if (LogoutHelper.shouldLogout(status)) {
                            return@readOnlyTransaction
                        }
                    } else {
                        // Without a database connection the cached vehicles are the result
                        dbData?.let {
                            liveData?.postValue(Resource.success(it))
                            return@readOnlyTransaction
                        }
                    }

                    log("getVehicles :: status -> $status")

                    lastStatus = if (!Pref.isDatabaseAvailable()) "" else status?.message

                    // A valid status stores and posts the server list; any other status falls
                    // through to the cached-data error path below.
                    if (Validator.isResponseStatusValid(status)) {

                        body?.vehicleList?.let { vehiclesAll ->
                            vehicleNamesHashMap = vehiclesAll.map { it.internalId.toLong() to (it.vehicleId
                                ?: "") }
                                .toMap()

                            // Matches the server list against the vehicle id saved in preferences
                            // when a vehicle was last assigned.
                            val currentVehicle =
                                vehiclesAll.find { it.getVehicleId() == Pref.getSelectedVehicleId() }


                            currentVehicle?.let {

                                log("getVehicles :: currentVehicle is telematics enabled? -> ${it.isTelematicsEnabled}")
                                Pref.setIsTelematicsEnabled(it.isTelematicsEnabled)


                                // Readings above zero held in UserData replace the server values;
                                // zero counts as not known, so the server's value stays.
                                if (UserData.currentVehicle.odometer > 0) {
                                    it.odometer = UserData.currentVehicle.odometer
                                }
                                if (UserData.currentVehicle.engineHours > 0) {
                                    it.engineHours = UserData.currentVehicle.engineHours
                                }

                                UserData.currentVehicle = it

                                // Putting the merged object back at its own index leaves the list
                                // order unchanged; vehiclesAll must be a mutable list for removeAt
                                // and add.
                                val position = vehiclesAll.indexOf(it)
                                if (position >= 0) {
                                    vehiclesAll.removeAt(position)
                                    vehiclesAll.add(position, it)
                                    log("getVehicles :: replaced current vehicle")
                                }
                            }

                            // The full list, deleted vehicles included, goes to Realm and then,
                            // blocking this network thread, to the Room-backed repository; only
                            // after both writes is the filtered list posted.
                            DBManager.saveVehicles(realm, vehiclesAll)
                            runBlocking {
                                App.getInstance().vehicleRepository.saveVehicles(vehiclesAll.map {
                                    Vehicle(it.internalId.toLong(), it.vehicleId.orEmpty(), it.vin.orEmpty(), it.mac.orEmpty(),
                                        it.isTelematicsEnabled, it.isDeleted, it.isSelected, it.odometer, it.engineHours)
                                })
                            }

                            // Deleted vehicles are dropped, and sorting on the Boolean puts the
                            // selected one first while the rest keep server order. Example: [A
                            // unselected, B selected, C deleted] becomes [B, A].
                            val activeVehicles = vehiclesAll
                                .filter { !it.isDeleted }
                                .sortedByDescending { it.isSelected }

                            log("getVehicles :: server all size -> ${vehiclesAll.size}")
                            log("getVehicles :: server active size -> ${activeVehicles.size}")

                            liveData?.postValue(
                                Resource.success(activeVehicles)
                            )
                        }
                        // If the body carries no vehicle list, the call ends here without posting
                        // a final value.
                        return@readOnlyTransaction
                    }

                    // On an invalid status the name map is rebuilt from the cached list, and the
                    // error carries the status message and that list.
                    dbData?.let {
                        vehicleNamesHashMap = it.map { vehicle ->
                            vehicle.internalId.toLong() to (vehicle.vehicleId ?: "")
                        }.toMap()
                    }
                    liveData?.postValue(Resource.error(lastStatus, dbData))
                }
            } catch (e: Exception) {
                // Any exception from the network call or Realm posts an error with the cached list
                // if it was read before the failure, otherwise with null.
                lastStatus = Validator.getExceptionMsg(e)
                e.printStackTrace()

                log("getVehicles :: exception -> $e, lastStatus -> $lastStatus")

                liveData?.postValue(Resource.error(lastStatus, dbData))
            }
        }
    }

    @WorkerThread
    private fun createXmlBodyString(
        assignments: RealmResults<VehicleAssignment>
    ): String {
        // Each assignment appends its own item under the request root, in startTime order.
        val xmlNode = XmlUtils.createDocument("request")

        for (assignment in assignments) {
            assignment.toXmlItem(xmlNode)
        }

        return XmlUtils.toString(xmlNode)
    }

    /**
     * Returns true when nothing is pending or the server accepted the upload, and false on a
     * rejected status or an exception. The realm argument is used on the calling thread for both
     * the query and the delete.
     */
    @WorkerThread
    fun syncVehicleAssignments(
        realm: Realm,
        driverId: String,
        liveData: MutableLiveData<Resource<Boolean>>? = null
    ): Boolean {
        liveData?.loading()

        val allAssignments = getNotSyncedAssignments(realm, driverId)

        val allAssignmentsCount = allAssignments.size

        if (allAssignmentsCount > 0) {
            log("[SYNC_ASSIGNMENTS] :: [DB_DATA] :: $allAssignmentsCount")

            if (allAssignments.isNotEmpty()) {
                val xmlBody = createXmlBodyString(allAssignments)

                // The same phoneTime string is sent as a request parameter and fed into the
                // checksum, so the server can recompute the hash.
                val phoneTime = DateTimeUtil.dateTimeToUtcString(DateTimeUtil.utcNow())

                val body = EncodingUtil.createPOSTBody(EncodingUtil.encodeString(xmlBody))

                // The checksum covers salt, then phone time, then the unencoded XML, in that
                // order; changing the order or hashing the encoded body would change the value.
                val checksum = MD5.hash(SALT + phoneTime + xmlBody)

                log("[SYNC_ASSIGNMENTS] :: [PHONE_TIME] :: $phoneTime")
                log("[SYNC_ASSIGNMENTS] :: [XML_BODY] :: $xmlBody")

                try {
                    val call = RetrofitManager.getApi().syncVehicleAssignments(body, phoneTime, checksum)
                    val response = call.execute()

                    val responseBody = response.body()
                    val status = responseBody?.status

                    log("[SYNC_ASSIGNMENTS] :: [STATUS] :: internal code -> ${status?.code}, internal message -> ${status?.message}, response code -> ${response.code()}")

                    if (Validator.isResponseStatusValid(status)) {
                        // Rows are deleted only after a valid status, so failed uploads stay
                        // flagged for the next sync; the delete works on the same results that
                        // built the request body.
                        realm.executeTransaction {
                            allAssignments.deleteAllFromRealm()
                        }

                        liveData?.success()

                        // The results are live, so after the delete this size reads 0.
                        log("[SYNC_ASSIGNMENTS] :: [DB_DATA] :: after clean up ${allAssignments.size}")

                        return true
                    }
                    return false

                } catch (e: Exception) {
                    log("[SYNC_ASSIGNMENTS] :: [EXCEPTION] :: ${e.message}")
                }
            }
            liveData?.success()
            return false
        } else {
            // Nothing pending counts as synced.
            return true
        }

    }

    /**
     * Blocking server confirmation with no local record. It returns false when the database is
     * unavailable, on an invalid status or on any exception.
     */
    @WorkerThread
    fun assignVehicle(vehicleToConfirm: VehicleToConfirm): Boolean {
        if (!Pref.isDatabaseAvailable()) {
            return false
        }

        try {
            // ConfirmVehicleBody builds both the request body and its checksum, so this call
            // passes them through unchanged.
            val body = ConfirmVehicleBody(vehicleToConfirm.vehicleId)
            log("[ASSIGNING_VEHICLE] :: [BODY] :: ${body.getTruncatedXmlString()}")
            val call = RetrofitManager.getApi()
                .confirmVehicle(body.getRequestBody(), body.getCheckSum())

            val response = call.execute().body()

            val status = response?.status

            log("[ASSIGNING_VEHICLE] :: [STATUS] $status")

            return Validator.isResponseStatusValid(status)

        } catch (e: Exception) {
            log("[ASSIGNING_VEHICLE] :: [EXCEPTION] $e")
        }

        return false
    }

    /**
     * Local fallback record that uses its own Realm instance, closed by use on the caller's
     * thread. It posts loading but leaves the final success to the caller.
     */
    internal fun createVehicleAssignment(
        vehicleToConfirm: VehicleToConfirm,
        liveData: MutableLiveData<Resource<Boolean>>? = null
    ) {
        liveData?.loading()

        val driverId = Pref.getDriverId()
        // One timestamp serves as the new start and the previous end, so consecutive sessions meet
        // with no gap or overlap.
        val startTime = DateTimeUtil.utcNow()
        Realm.getDefaultInstance().use { realm ->
            val assignments = getNotSyncedAssignments(realm, driverId)

            val assignment = VehicleAssignment.Builder()
                .setVehicleId(vehicleToConfirm.vehicleId)
                .setDriverId(driverId)
                .setStartTime(startTime)

            realm.write {
                // The previous open assignment ends when the new one starts
                if (assignments.isNotEmpty()) {
                    assignments.last()?.let { last ->
                        if (!last.isClosed) {
                            last.setEndTime(startTime)
                        }

                        // These names shadow the outer startTime and describe the previous
                        // assignment; they are used only for the log.
                        val startTime = last.startTime
                        val endTime = last.endTime

                        if (startTime != null && endTime != null) {
                            val duration = endTime.millis - startTime.millis
                            log("[CREATE_ASSIGNMENT] :: [DB_SAVE] $startTime <-> $endTime, duration ${DateTimeUtil.formatHhMmSs(duration)}")
                        }
                    }
                }
                // Written in the same transaction as closing the previous row, so both changes are
                // stored together.
                it.copyToRealmOrUpdate(assignment.build())
            }

            log("[CREATE_ASSIGNMENT] :: [DB_SAVE] :: $assignment")
        }
    }

    /**
     * Order: refresh the driver, save the selection to preferences, confirm with the server or
     * record locally, update today's profile, then publish the current vehicle and success.
     */
    fun assignVehicle(
        database: EldDatabase,
        vehicleToConfirm: VehicleToConfirm,
        liveData: MutableLiveData<Resource<Boolean>>? = null
    ) {
        AppExecutors.diskIO().execute {
            val startTime = System.currentTimeMillis()
            log("assignVehicle :: start")
            liveData?.loading()

            // UserData.driver is refreshed here so the isAOBRD check below sees stored data; if no
            // driver is found, the previous value stays.
            RealmProvider.readOnlyTransaction { realm ->
                DBManager.getInstance().getDriverInfoByInternalIdFromDbSync(
                    realm,
                    Pref.getDriverId()
                )?.let {
                    UserData.driver = it
                }
            }

            Pref.setIsTelematicsEnabled(vehicleToConfirm.isTelematicsEnabled)

            // The selection is saved before the server call, so it persists whether or not the
            // server confirms it.
            Pref.saveSelectedVehicleId(vehicleToConfirm.getVehicleId())
            Pref.saveVehicleName(vehicleToConfirm.displayVehicleId)
            Pref.saveSelectedVin(vehicleToConfirm.vin)
            log("from confirm vehicle MAC:${vehicleToConfirm.mac}")
            UserData.currentVin = vehicleToConfirm.vin

            // When the server does not confirm, a needSync assignment records the session so
            // syncVehicleAssignments can upload it later.
            if (!assignVehicle(vehicleToConfirm)) {
                createVehicleAssignment(vehicleToConfirm, liveData)
            }


            RealmProvider.writeReadTransaction { realm ->
                val dateKey = DateTimeUtil.homeTimeNowAsStringKey()
                // The profile is looked up by today's date key in home time, not UTC.
                val profile = database.profileDao().getProfileForDateKey(dateKey)

                val vinChanged = profile.vin != vehicleToConfirm.vin
                profile.vin = vehicleToConfirm.vin

                val existingVehicle = profile.vehicleList.find { it.id == (vehicleToConfirm.internalId.toLong()) }

                // The profile is marked for sync and saved when its VIN changes or it does not list
                // the vehicle yet; the vehicle is added only when missing, so repeated assignment
                // adds no duplicate.
                if (existingVehicle == null || vinChanged) {
                    profile.needSync = true
                    if (existingVehicle == null) {
                        profile.vehicleList.add(vehicleToConfirm.toProfileVehicle())
                    }
                    database.profileDao().update(profile)
                }

                // For AOBRD drivers the signature for today's key is invalidated on every
                // assignment, whether or not the profile changed.
                if (UserData.driver.isAOBRD) {
                    SignRepo.invalidateSignForDateKeys(realm, dateKey)
                }
            }

            // Set only after preferences and stores are updated, just before success is posted.
            UserData.currentVehicle = vehicleToConfirm

            log("assignVehicle ::  -> $vehicleToConfirm")

            liveData?.success()

            log("assignVehicle :: exit thread, done in ${System.currentTimeMillis() - startTime} ms")

        }
    }

}
