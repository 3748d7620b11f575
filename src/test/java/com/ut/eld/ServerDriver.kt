package com.ut.eld

import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.model.DriverInfo
import com.ut.eld.api.model.HistoryDay
import com.ut.eld.data.UserData
import com.ut.eld.data.db.DBManager
import com.ut.eld.data.repository.DriverInfoRepo
import com.ut.eld.shared.Pref
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.login.repository.LoginManager
import com.ut.eld.view.login.repository.SessionRepo
import io.realm.Realm
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * stubs/server for one test (its data file changed by [edit]), and jsmith logged in to it through
 * the app's LoginManager (on the calling thread, which must not be the main one). After the test
 * the server stops and the database EldDatabase.instance() keeps is closed and forgotten for the
 * next test's Application; the days and drivers the Realm stand-in keeps for the process (Android
 * keeps them in the app's files) are deleted too, and what the process kept in memory (UserData,
 * App's selected day) is cleared.
 */
class ServerDriver(edit: (String) -> String = { it }) : ExternalResource() {

    val server = FleetServerProcess(edit)
    private val app get() = RuntimeEnvironment.getApplication() as App

    fun logIn(vehicleId: String? = "501") {
        app.apiUrlUseCase.url = server.url
        val api = RetrofitManager.getApi()
        LoginManager(SessionRepo(api), DriverInfoRepo(api, app.pref, DBManager.getInstance()), DBManager.getInstance())
            .loginSync(app, null, "jsmith", "Haul2024!", false, EldLiveData())
        vehicleId?.let(Pref::saveSelectedVehicleId)
    }

    /** The app started from its launcher against this server, through to Main (StartRun.toMainWithVehicle). */
    fun startApp(): StartRun {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
        return StartRun().toMainWithVehicle()
    }

    override fun after() {
        server.close()
        forgetProcess()
    }

    companion object {
        /** What the process kept (the database, the Realm stand-in's records, UserData, App's selected day) is forgotten. */
        fun forgetProcess() {
            val app = RuntimeEnvironment.getApplication() as App
            app.database.close()
            EldDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    realm.where(HistoryDay::class.java).findAll().deleteAllFromRealm()
                    // with the password the driver last saved, which a login keeps over the one typed
                    realm.where(DriverInfo::class.java).findAll().deleteAllFromRealm()
                }
            }
            UserData.clear()
            App.clear()
        }
    }
}
