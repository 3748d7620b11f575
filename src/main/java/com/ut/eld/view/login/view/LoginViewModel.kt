/*
 * Backs the login screen by building a repository for stored drivers and a LoginManager wired to
 * the session API, the database and its own DriverInfoRepo. loadAutocompleteSuggestions fills
 * driversLiveData from the database. login hands the credentials, optional location and force flag
 * to LoginManager, which is given loginLiveData to publish to. Both LiveData fields belong to the
 * view model, so observers keep them across configuration changes.
 */
package com.ut.eld.view.login.view

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ut.eld.App
import com.ut.eld.EldLiveData
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.model.DriverInfo
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.data.db.DBManager
import com.ut.eld.data.repository.DriverInfoRepo
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.login.repository.LoginManager
import com.ut.eld.view.login.repository.SessionRepo

internal class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val dbManager = DBManager.getInstance()
    private val driverInfoRepo: DriverInfoRepo
    private val app = getApplication<App>()

    private val loginManager: LoginManager

    internal val loginLiveData = EldLiveData()
    internal val driversLiveData = MutableLiveData<List<DriverInfo>>()

    init {
        val api = RetrofitManager.getApi()
        // This instance serves autocomplete only; LoginManager below gets a separate one built
        // from the same API client, preferences and database singleton.
        driverInfoRepo = DriverInfoRepo(api, app.pref, DBManager.getInstance())
        loginManager = LoginManager(
            sessionRepo = SessionRepo(api),
            driverInfoRepo = DriverInfoRepo(api, app.pref, DBManager.getInstance()),
            dbManager = dbManager
        )
    }

    /**
     * Loads the stored drivers into driversLiveData for autocomplete
     */
    internal fun loadAutocompleteSuggestions() {
        driverInfoRepo.getAllDriverInfoFromDb(driversLiveData)
    }

    fun login(
        location: ELDLocation?,
        userName: String,
        password: String,
        isForce: Boolean
    ) {
        // Runs the login on the network executor so the caller's thread is not held; the caller
        // gets no return value and must observe loginLiveData.
        AppExecutors.networkIO.execute {
            loginManager.loginSync(
                app = app,
                location = location,
                userName = userName,
                password = password,
                isForceLogin = isForce,
                loginLiveData = loginLiveData
            )
        }
    }

}
