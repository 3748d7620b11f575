/*
 * Loads the current driver's profile, preferring the server and falling back to the local Realm
 * database. getDriverInfoSync makes the blocking network call and wraps the outcome in a Resource.
 * The four-argument getDriverInfoFromServerOrDb stores a server result in Realm or, when there is
 * none, looks the driver up locally. It then publishes the result to UserData and preferences and
 * clears PC mode on the stored record. The two shorter overloads and refreshDriverInfo all lead
 * into it, and it needs an open Realm off the main thread. getAllDriverInfoFromDb reads every
 * stored driver on the disk executor and posts the list to LiveData.
 */
package com.ut.eld.data.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import com.ut.eld.App
import com.ut.eld.RealmProvider
import com.ut.eld.api.EldAPI
import com.ut.eld.api.Resource
import com.ut.eld.api.ResourceStatus
import com.ut.eld.api.model.DriverInfo
import com.ut.eld.data.UserData
import com.ut.eld.data.db.DBManager
import com.ut.eld.services.BasicRulesService
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.Validator
import com.ut.eld.shared.fabricLogEvent
import com.ut.eld.shared.fabricLogException
import com.ut.eld.threading.AppExecutors
import io.realm.Realm
import io.realm.RealmObject

class DriverInfoRepo(
    var eldApi: EldAPI,
    private val pref: Pref,
    private val db: DBManager
) {

    private fun log(msg: String) {
        Logger.logToFileNew(TAG, "[DRIVER_INFO] :: $msg")
    }

    /**
     * Returns at once and delivers the list later through postValue from the disk executor. The !!
     * on the realm and on the result means a null from either throws inside the executor and never
     * reaches the LiveData.
     */
    fun getAllDriverInfoFromDb(liveData: MutableLiveData<List<DriverInfo>>) {
        AppExecutors.diskIO().execute {
            log("getAllDriverInfoFromDb :: start")
            RealmProvider.readOnlyTransaction {
                val driversSync = DBManager.getInstance().getAllDriversSync(it!!)
                log("getAllDriverInfoFromDb :: fetched ${driversSync!!.size}")
                liveData.postValue(driversSync)
            }
            log("getAllDriverInfoFromDb :: done")
        }
    }

    @WorkerThread
    fun getDriverInfoFromServerOrDb(realm: Realm, driverId: String?): Resource<DriverInfo> {
        return getDriverInfoFromServerOrDb(realm, driverId, null, null)
    }

    @WorkerThread
    fun getDriverInfoFromServerOrDb(
        realm: Realm,
        userName: String?,
        password: String?
    ): Resource<DriverInfo> {
        return getDriverInfoFromServerOrDb(realm, null, userName, password)
    }

    /**
     * The server is always asked first, and the local lookup runs only when resp.data is null.
     * When a password is supplied, it is set on a server result before copyOrUpdateDriverInfo
     * stores it.
     */
    @WorkerThread
    fun getDriverInfoFromServerOrDb(
        realm: Realm,
        driverId: String?,
        userName: String?,
        password: String?
    ): Resource<DriverInfo> {
        log("getDriverInfoFromServerOrDb :: start")
        val resp = getDriverInfoSync()
        var info: DriverInfo? = null
        val serverInfo = resp.data
        log("getDriverInfoFromServerOrDb :: server data -> $serverInfo")
        if (serverInfo != null) {
            if (password != null) {
                serverInfo.setPassword(password)
            }
            info = db.copyOrUpdateDriverInfo(realm, serverInfo)
            log("getDriverInfoFromServerOrDb :: fetched server data")
        } else {
            // A non-empty driverId is tried as an internal id and then as a display id. A null or
            // empty driverId switches to the userName and password lookup.
            if (driverId != null && driverId.isNotEmpty()) {
                info = db.getDriverInfoByInternalIdFromDbSync(realm, driverId)
                if (info == null) {
                    log("getDriverInfoFromServerOrDb :: failed to fetch by INTERNAL id.")
                    info = db.getDriverInfoByDisplayIdFromDbSync(realm, driverId)
                    if (info == null) {
                        log("getDriverInfoFromServerOrDb :: couldn't fetch driver info")
                    }
                }
            } else {
                info = db.getDriverInfoByCredentialsSync(realm, userName, password)
                // copyFromRealm returns an unmanaged copy, which stays readable after this realm
                // is closed.
                if (info != null && RealmObject.isManaged(info)) {
                    info = realm.copyFromRealm(info)
                }
                log("getDriverInfoFromServerOrDb :: get by credentials. Success? -> ${info != null}")
            }
            // A local hit turns the failed server Resource into SUCCESS in place, so callers get
            // the same object holding local data. A miss leaves the server error unchanged.
            if (info != null) {
                resp.status = ResourceStatus.SUCCESS
                resp.data = info
            }
        }
        if (info != null) {
            UserData.setDriver(info)
        }
        // This runs even when both sources failed, so saveDriverInfoToPrefsN is called with null
        // in that case.
        pref.saveDriverInfoToPrefsN(info)
        log("getDriverInfoFromServerOrDb :: done")

        // PC mode of the stored driver is switched off after every load
        realm.executeTransaction {
            // The record is fetched again as a managed object because Realm only allows writes to
            // managed objects inside a transaction. This lookup tries the internal id only, so a
            // driver found earlier by display id is not changed here.
            val driver = if (driverId != null && driverId.isNotEmpty()) {
                DBManager.getInstance().getDriverInfoByInternalIdFromDbSyncManaged(realm, driverId)
            } else {
                DBManager.getInstance().getDriverInfoByCredentialsSync(realm, userName, password)
            }
            if (driver != null) {
                driver.`realmSet$isPcModeEnabled`(false)
                log("getDriverInfoFromServerOrDb :: disabled PC")
            }
        }
        return resp
    }

    @WorkerThread
    fun getDriverInfoSync(): Resource<DriverInfo> {
        var resp: Resource<DriverInfo>? = null
        try {
            fabricLogEvent("getDriverInfoSync :: start")
            log("getDriverInfoSync :: start")
            val callResponse = eldApi.driverInfo.execute()
            val info = callResponse.body()
            val status = if (info == null) null else info.status
            log("getDriverInfoSync :: status -> $status, code: ${callResponse.code()}")
            fabricLogEvent("getDriverInfoSync :: status -> $status, code: ${callResponse.code()}")
            if (Validator.isResponseStatusValid(status)) {
                BasicRulesService.startDownload(App.getInstance(), info)
                resp = Resource.success<DriverInfo>(info)
            } else if (status != null) {
                resp = Resource.error<DriverInfo>(status)
            } else {
                resp = Resource.error<DriverInfo>(callResponse)
            }
        } catch (ex: Exception) {
            log("getDriverInfoSync :: exception $ex")
            fabricLogException(ex)
            fabricLogEvent("getDriverInfoSync :: encountered exception")
            resp = Resource.error<DriverInfo>(ex)
        }

        // Every branch above assigns resp, so this !! cannot fail.
        return resp!!
    }

    /**
     * Runs on the caller's thread and passes the driver id as a String, so userName and password
     * are null. The credentials path is taken only if that string is empty.
     */
    fun refreshDriverInfo() {
        RealmProvider.readOnlyTransaction {
            log("refreshDriverInfo :: start")
            getDriverInfoFromServerOrDb(it, "" + UserData.driverId)
            log("refreshDriverInfo :: done")
        }
    }

    companion object {
        private const val TAG = "DriverInfoRepo"
    }
}
