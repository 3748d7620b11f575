/*
 * Runs the blocking login flow inside one read-only Realm transaction and reports its progress
 * through loginLiveData: loading first, then one posted result on each path. The credentials go to
 * SessionRepo first, and three server statuses end the flow at once. Otherwise the session id is
 * stored, driver info is fetched, and all data is synced if the server's device id differs from
 * this device's. Stored settings are then loaded or created. The flow ends either by restoring the
 * driver's existing duty data or by downloading history. switchAPI replaces the API object used by
 * both repos.
 */
package com.ut.eld.view.login.repository

import com.ut.eld.App
import com.ut.eld.EldLiveData
import com.ut.eld.RealmProvider
import com.ut.eld.api.Resource
import com.ut.eld.api.ResourceStatus
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.LoginResponse
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.data.AndroidDevice
import com.ut.eld.data.UserData
import com.ut.eld.data.db.DBManager
import com.ut.eld.data.repository.DriverInfoRepo
import com.ut.eld.data.repository.EldEventsRepo
import com.ut.eld.data.repository.FCMTokenRepo
import com.ut.eld.data.repository.HistoryRepo
import com.ut.eld.data.repository.VehiclesRepo
import com.ut.eld.enums.ResponseStatus
import com.ut.eld.loading
import com.ut.eld.success
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.fabricLogEvent
import com.ut.eld.view.chat.core.model.UserSettings
import io.realm.Realm

/**
 * sessionRepo and driverInfoRepo are shared objects whose API fields switchAPI overwrites, so
 * later logins use whichever API was set last.
 */
class LoginManager(
    private val sessionRepo: SessionRepo,
    private val driverInfoRepo: DriverInfoRepo,
    private val dbManager: DBManager
) {

    private fun checkForManualUrlInDebug(realm: Realm) {}

    fun loginSync(
        app: App,
        location: ELDLocation?,
        userName: String,
        password: String,
        isForceLogin: Boolean,
        loginLiveData: EldLiveData
    ) {
        loginLiveData.loading()
        fabricLogEvent("loginSync :: start")
        RealmProvider.readOnlyTransaction {
            checkForManualUrlInDebug(it)
            // The HOS table is cleared before the network call, so it is emptied even when the
            // login then fails.
            app.database.hosDao().clear()
            var loginResource: Resource<LoginResponse>? = null
            loginResource = sessionRepo.loginSync(location, userName, password, isForceLogin)

            val serverStatus = loginResource.serverStatus?.status
            log("loginAsync :: loginResource.data -> ${loginResource.data}")
            log("loginAsync :: serverStatus -> $serverStatus")
            // Only these three statuses stop here; any other status, including a null one,
            // continues the flow.
            when (serverStatus) {
                ResponseStatus.WrongCredentials,
                ResponseStatus.ConcurrentLogon,
                ResponseStatus.FeatureAccessDenied -> {
                    log("loginAsync :: failure -> $serverStatus")
                    return@readOnlyTransaction loginLiveData.postValue(loginResource)
                }
                else -> {}
            }

            // This is reached for every status not caught above, so the session id is saved even
            // when loginResource did not succeed.
            Pref.saveSessionId(loginResource.data?.sessionId)

            log("loginAsync :: start fetch DriverInfo...")
            // Only the data is used; the status of the driver info result is ignored.
            val driverInfo = driverInfoRepo.getDriverInfoFromServerOrDb(it, userName, password).data

            if (driverInfo == null) {
                loginLiveData.postValue(loginResource)
                // This overwrites the session id saved above.
                Pref.saveSessionId("")

                return@readOnlyTransaction
            }

            Pref.saveDriverId(driverInfo.driverId)

            val deviceIdFromServer = if (isForceLogin) "1" else loginResource.data?.deviceBase64EncodedId ?: ""

            // A device id other than this device's means the account was used elsewhere
            if (deviceIdFromServer.isNotEmpty() && deviceIdFromServer != AndroidDevice.UID) {
                log("[HISTORY] : DIFFERENT DEVICE IDs detected. Clear all data!!!")
                log("[HISTORY] : current id ${AndroidDevice.UID}")
                log("[HISTORY] : id from response $deviceIdFromServer")
                // The outcome of syncAll is only logged, and login continues either way.
                val isSuccesfullClean = HistoryRepo.syncAll(app, it)
                log("[HISTORY] : Synced all data? -> $isSuccesfullClean ")
            }

            val settingsDao = app.database.userSettingsDao()
            var settings = settingsDao.find(driverInfo.driverId)

            // On this driver's first login, a skeleton settings row is stored and used.
            if (settings == null) {
                settings = UserSettings.skeletonInstance()
                app.database.userSettingsDao().insert(settings)
            } else {
                log("loginAsync :: found settings $settings")
            }
            UserData.settings = settings

            Pref.setIsWaitingForPcConfirmation(settings.isPersonalConveyanceMode)



            // Any existing duty status event for this driver skips the history download and the
            // push token send. Vehicle assignments are synced, the latest duty event is restored,
            // and success is posted.
            if (EldEventsRepo.getLastDutyStatusEvent(driverInfo.driverId.toLong(), App.getInstance().database) != null) {
                VehiclesRepo.syncVehicleAssignments(it, driverInfo.driverId, null)
                UserData.currentDutyEvent = app.eldEventsRepository.findLatest()
                log("loginAsync :: have data. Recalculate")
                fabricLogEvent("loginAsync :: success. Having Driver data. Driver ID -> ${driverInfo.driverId}")
                loginResource = Resource.success()
                loginLiveData.postValue(loginResource)
                return@readOnlyTransaction
            }

            // Success is posted only when the history download succeeds and returns data;
            // otherwise the download's failure is.
            if (loginResource.status == ResourceStatus.SUCCESS) {
                // Only this path sends the push token, and only after history arrives with data.
                val historyResource = HistoryRepo.getHistorySync(app, it)

                if (historyResource.isSuccesfullAndHasData()) {
                    FCMTokenRepo.sendPushToken(null)
                    loginLiveData.success()
                } else {
                    loginLiveData.postValue(Resource.error(historyResource.message))
                }
                return@readOnlyTransaction
            }

            // This is reached when the login status is not SUCCESS and is not one of the three
            // failures above, and the login resource is posted as is.
            log("loginAsync :: no history")
            loginLiveData.postValue(loginResource)
        }
    }

    /**
     * This fetches the API object from RetrofitManager and assigns it to both repos.
     */
    fun switchAPI() {
        val api = RetrofitManager.getApi()
        sessionRepo.api = api
        driverInfoRepo.eldApi = api
        log("switchAPI")
    }

    private fun log(msg: String) {
        Logger.logToFileNew("LoginManager", "[LOGIN] :: $msg")
    }
}
