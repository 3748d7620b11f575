package app.location

import android.bluetooth.BluetoothAdapter
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.splash.view.SplashActivity
import io.realm.Realm
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import location.LocationStateEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The phone's GPS, as the app turns to it when no engine adapter gives positions: LocationService,
 * started by LocationServiceMonitor, hands the GPS provider's fixes to the monitor; when they stop
 * the monitor logs a span without location, which ends when fixes come back. The login screen's
 * location service stores the fixes it got when the driver logs in.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneLocationTest {

    @get:Rule
    val driver = ServerDriver()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = driver.server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        run?.stopServices()
    }

    private fun gaps(): List<LocationStateEntity> = runBlocking(Dispatchers.IO) {
        app.database.eldLocationFailuresDao().findAllInRange(app.sessionDataUseCase.driverId(), 0, Long.MAX_VALUE)
    }

    @Test
    fun noAdapter_thePhonesGpsFixesAreUsed_andASpanWithoutThemIsLogged() {
        // Bluetooth is off from the start: no adapter can give positions, the app turns to the phone's GPS
        shadowOf(StartRun.bluetoothOn()).setState(BluetoothAdapter.STATE_OFF)
        val run = StartRun().also { run = it }.toMainWithVehicle()
        var lat = 41.0
        run.stream({ StartRun.gpsFix(latitude = lat.also { lat += 0.001 }) }) {
            (app.eldLocationManager.getRecentLocation()?.latitude ?: 0.0) in 41.002..lat
        }
        // the truck's position as the GPS gave it
        val fix = app.eldLocationManager.getRecentLocation()!!
        assertTrue(fix.latitude > 41.002 && fix.latitude < lat)
        assertTrue(gaps().isEmpty())

        // the GPS gives no fix (e.g. in a tunnel): after 20 s without one a span is logged, backdated 10 s
        StartRun.gpsSignal = false
        run.follow(180_000) { gaps().isNotEmpty() }
        val gap = gaps().single()
        assertTrue(gap.startTime > fix.time)
        assertEquals(10_000.0, (gap.endTime - gap.startTime).toDouble(), 1_000.0)

        // fixes come back: the span ends, nothing more is logged while they flow
        StartRun.gpsSignal = true
        run.follow(180_000) { System.currentTimeMillis() > gap.endTime + 25_000 }
        assertEquals(listOf(gap), gaps())
    }

    @Test
    fun theLoginScreensFixesAreStored_whenTheDriverLogsIn() {
        val run = StartRun().also { run = it }.launch(SplashActivity::class.java)
        val shown = System.currentTimeMillis()
        // the driver takes a while to log in; the GPS gives a fix a second meanwhile
        run.follow(12_000)
        run.type(R.id.autocompleteUsrName, "jsmith")
        run.type(R.id.tedtUsrPass, "Haul2024!")
        run.click(R.id.btnConfirm)
        val stored = { Realm.getDefaultInstance().use { realm -> realm.where(ELDLocation::class.java).findAll().map { it.time } } }
        run.follow(90_000) { run.current !is LoginActivity && stored().isNotEmpty() }
        assertTrue("${stored()}", stored().isNotEmpty() && stored().all { it in shown..System.currentTimeMillis() })
    }
}
