/*
 * Runs under Robolectric with a ServerDriver rule that supplies the test server. The test logs
 * events through the app's use case and cuts the network with the shadow ConnectivityManager. It
 * checks that sync fails and the rows stay unsynced. It then restores the network and checks that
 * each row is synced and appears in the server state with the same coordinates and time. Finally,
 * it checks that an unknown session leaves a new event unsynced and empties the app's session id.
 */
package app.event

import android.net.ConnectivityManager
import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.Pref
import duty.DutyStatus
import eventsusecase.LogEldEventUseCase.LogEldEventResult.LogEldEventSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Logged events reach the server on sync and are marked synced with the server's id; else they wait. */
@RunWith(RobolectricTestRunner::class)
class EventSyncTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun logIn() = driver.logIn("501")

    /**
     * The cast to LogEldEventSuccess makes any other result fail the test with a cast exception;
     * the function returns the local row id.
     */
    private suspend fun log(status: DutyStatus, minutesAgo: Int) = (app.logEldEventUseCase.logEvent(status,
        DateTime.now().minusMinutes(minutesAgo), ELDLocation().apply { latitude = 41.525; longitude = -88.0817 },
        notes = "$status $minutesAgo") as LogEldEventSuccess).id

    @Test
    fun sync_sendsUnsentEvents_marksThemSynced_andKeepsThemUnsentOfflineOrWhenTheServerRefuses() = runBlocking(Dispatchers.IO) {
        logIn()
        val dao = app.database.eldEventsDao()

        // offline: the events are kept, and nothing is sent
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Saved so the real connection can be restored after the offline part.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        val on = log(DutyStatus.DutyOn, 30)
        val driving = log(DutyStatus.DutyDriving, 20)
        assertFalse(app.eldEventsRepository.sync())
        assertFalse(dao.findById(on)!!.isSynced)
        assertFalse(server.state().contains("DutyOn 30"))
        connectivity.setActiveNetworkInfo(network)

        assertTrue(app.eldEventsRepository.sync())
        val state = server.state()
        listOf(on, driving).map { dao.findById(it)!! }.forEach { row ->
            assertTrue(row.isSynced)
            // Finds the server's event element by the synced row's server id; if there is no
            // match, the test fails on the null.
            val held = Regex("<event [^>]*id=\"${row.serverEventId}\"[^>]*>").find(state)!!.value
            assertTrue(held, held.contains("coordinates=\"${row.coordinates}\"") && held.contains("time=\"${row.timestamp}\""))
        }
        // nothing left to send
        assertTrue(app.eldEventsRepository.sync())

        // a session the server no longer knows: the event stays unsent and the app session is closed
        Pref.saveSessionId("ended-elsewhere")
        // The session id was replaced just before this, and the checks below expect that logging
        // this event alone leaves it unsynced and empties the session.
        val off = log(DutyStatus.DutyOff, 10)
        assertFalse(dao.findById(off)!!.isSynced)
        assertEquals("", app.sessionDataUseCase.getSessionId())
    }
}
