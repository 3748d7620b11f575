/*
 * Runs App under Robolectric against a fresh FleetServerProcess per test, logs in through the real
 * Splash and Login screens, and checks what the session use cases, Room, the driver settings and
 * the signature repository keep, send and clear. setUp points apiUrlUseCase at the new server,
 * then readies the device.
 */
package com.ut.eld

import com.ut.eld.api.model.Status
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.services.LogoutHelper
import com.ut.eld.shared.Pref
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.splash.view.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sessiondata.SessionDataUseCase
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/** The session App's parts keep for a logged-in driver, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class AppSessionTest {

    private lateinit var server: FleetServerProcess
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val session get() = app.sessionDataUseCase

    @Before
    fun setUp() {
        // Each test gets its own server on a fresh copy of the data file, so one test's writes do
        // not reach the next.
        server = FleetServerProcess()
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() = server.close()

    private fun logIn(): StartRun {
        val run = StartRun().launch(SplashActivity::class.java)
        run.type(R.id.autocompleteUsrName, "jsmith")
        run.type(R.id.tedtUsrPass, "Haul2024!")
        run.click(R.id.btnConfirm)
        // Waits up to 90_000 until the app has left Login.
        return run.follow(90_000) { run.current !is LoginActivity }
    }

    /** Room refuses the main thread, as on a device: storage calls run on a worker. */
    private fun <T> io(block: () -> T): T = try {
        // A new single-thread executor per call; get blocks the caller until the block is done.
        Executors.newSingleThreadExecutor().submit(Callable(block)).get()
    } catch (e: ExecutionException) {
        // Rethrows the block's own failure, so a failed assert inside io reports as itself rather
        // than as ExecutionException.
        throw e.cause!!
    }

    /**
     * Collects the date attribute of each signature element in the server's XML, sorted so the
     * server's order does not matter, e.g. [2026-03-02, 2026-03-03].
     */
    private fun signedOnServer() = Regex("<signature[^>]*date=\"([-0-9]+)\"").findAll(server.state())
        .map { it.groupValues[1] }.sorted().toList()

    @Test
    fun login_storesSessionAndDriver_closingDropsTheSession_andTheScreenClearsTheDriver() {
        val run = logIn()
        assertTrue(session.isSessionValid())
        // an answer whose status code the app doesn't know is no logout
        assertFalse(LogoutHelper.shouldLogout(Status().apply { setCode("Maintenance") }))
        assertTrue(session.hasSession())
        // The server's state names the session id the app stored, so both sides hold the same
        // session.
        assertTrue(server.state(), server.state().contains(session.getSessionId()))
        assertTrue(session.driverId() != SessionDataUseCase.NO_ID)
        assertNotNull(io { app.database.userSettingsDao().find(session.getUserId()) })
        // A pending re-certification date, which the logout below must clear.
        app.datesToBeReCertifiedUseCase.add("2026-03-02")

        // The server refused the session: it is dropped at once, the open screen logs out.
        app.closeAppSessionUseCase.invoke()
        assertFalse(session.hasSession())
        assertTrue(session.getUserId().isNotEmpty()) // the driver is left for the screen's logout
        app.closeAppSessionUseCase.invoke() // nothing left to close
        run.follow(90_000) { run.current is LoginActivity }
        assertTrue(run.current is LoginActivity)
        // The screen's logout cleared the driver and vehicle ids and the date added above.
        assertEquals(SessionDataUseCase.NO_ID, session.driverId())
        assertEquals(SessionDataUseCase.NO_ID, session.vehicleId())
        assertFalse(session.isSessionValid())
        assertTrue(app.datesToBeReCertifiedUseCase.dates().isEmpty())
    }

    @Test
    fun vehicleList_namesEachVehicleOfTheDriver_alsoOnTheMainThread() {
        val ids = listOf(501L, 502L, 503L)
        // list rows ask on the main thread, where only the names followed from the stored list answer
        logIn().pullToRefresh(R.id.swipeRefreshLayout) { app.vehicleListUseCase.getVehicleNameById(503).isNotEmpty() }
        // Vehicles 501, 502 and 503 in the server data are named T-12, T-14 and T-20.
        assertEquals(listOf("T-12", "T-14", "T-20"), ids.map(app.vehicleListUseCase::getVehicleNameById))
        app.vehicleListUseCase.invalidate()
        // After invalidate the names still resolve off the main thread.
        assertEquals(listOf("T-12", "T-14", "T-20"), io { ids.map(app.vehicleListUseCase::getVehicleNameById) })
    }

    @Test
    fun driverSettings_belongToTheDriverLoggedIn() = io {
        val settings = app.driverSettingsRepository
        // Settings are keyed to the driver id in Pref: 101's values are not seen by 102.
        Pref.saveDriverId("101")
        settings.putBoolean("pc_allowed", true)
        settings.putLong("cycle", 70)
        Pref.saveDriverId("102")
        assertFalse(settings.getBoolean("pc_allowed"))
        assertEquals(60L, settings.getLong("cycle", 60))
        settings.putBoolean("pc_allowed", false)
        settings.clear()
        // clear removed only 102's false, so the passed default true comes back; 101's values
        // stay, as the asserts below show.
        assertTrue(settings.getBoolean("pc_allowed", default = true))

        Pref.saveDriverId("101")
        assertTrue(settings.getBoolean("pc_allowed"))
        assertEquals(70L, settings.getLong("cycle"))
        settings.remove("cycle")
        assertEquals(0L, settings.getLong("cycle"))
    }

    @Test
    fun signatureSync_sendsUnsyncedDays_marksThemSynced_andSendsWithdrawals_withdrawnDaysAreToBeCertifiedAgain() {
        logIn()
        io { signatureSync() }
    }

    private fun signatureSync() {
        val signatures = app.database.signatureDao()
        val driverId = session.driverId()
        app.signatureRepository.saveSignature("2026-03-02", Signature("iVBORw0KGgoAAAANSUhEUg==", "41.87, -87.62"))
        app.signatureRepository.saveSignature("2026-03-03", Signature("iVBORw0KGgoAAAANSUhEUg==", "41.87, -87.62"))
        assertEquals(2, signatures.findNotSynced(driverId).size)

        assertTrue(app.signatureRepository.syncSync())
        assertTrue(signatures.findNotSynced(driverId).isEmpty())
        assertEquals(listOf("2026-03-02", "2026-03-03"), signedOnServer())

        // A withdrawn day leaves the server on the next sync; the other stays. The day is to be
        // certified again, until the driver signs it again.
        app.signatureRepository.invalidateSignatures("2026-03-02", "2026-03-04")
        // Of the two dates given only 2026-03-02 had a signature, and only it is to be certified
        // again.
        assertEquals(setOf("2026-03-02"), app.datesToBeReCertifiedUseCase.dates())
        assertTrue(app.signatureRepository.syncSync())
        assertEquals(listOf("2026-03-03"), signedOnServer())
        app.signatureRepository.saveSignature("2026-03-02", Signature("iVBORw0KGgoAAAANSUhEUg==", "41.87, -87.62"))
        // Signing the day again takes it off the re-certification list.
        assertTrue(app.datesToBeReCertifiedUseCase.dates().isEmpty())
    }
}
