package com.ut.eld.shared.time

import android.app.Activity
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.TimeIsIncorrectActivity
import com.ut.eld.shared.Pref
import com.ut.eld.view.ConfigureTimeActivity
import com.ut.eld.view.splash.view.SplashActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The device clock checked as the app runs: with automatic time off the app stops on
 * TimeIsIncorrectActivity until it is on; ConfigureTimeActivity takes the server's time, or the
 * GPS time when the server is out of reach, and shows that the device clock is off.
 */
@RunWith(RobolectricTestRunner::class)
class TimeCheckTest {

    @get:Rule
    val driver = ServerDriver()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = driver.server.url
        StartRun.readyDevice()
        // A new process: no screen of an earlier test's app is open (they stay, never destroyed).
        ConfigureTimeActivity.isLaunched = false
        TimeIsIncorrectActivity.isLaunched = false
        // the device clock runs an hour ahead of true time
        DateTimeUtils.setCurrentMillisOffset(3_600_000L)
    }

    @After
    fun tearDown() {
        run?.end()
        DateTimeUtils.setCurrentMillisSystem()
    }

    private fun dialogShows(id: Int) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id) != null

    @Test
    fun automaticTimeOff_holdsTheAppUntilTurnedOn_thenTheServersTimeShowsTheClockIsOff() {
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 0)
        val run = StartRun().also { run = it }.launch(SplashActivity::class.java)
        run.type(R.id.autocompleteUsrName, "jsmith")
        run.type(R.id.tedtUsrPass, "Haul2024!")
        run.click(R.id.btnConfirm)
        run.follow(90_000) { run.current is TimeIsIncorrectActivity }
        val screen = run.current
        screen.onBackPressed()
        assertFalse(screen.isFinishing)

        run.click(R.id.auto_datetime_click)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_DATE_SETTINGS, settings.action)
        // the driver turns automatic time on and comes back
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null)
        run.follow(90_000) { dialogShows(R.id.tv_correct_time) }
        assertTrue(screen.isFinishing)
        assertTrue(run.current is ConfigureTimeActivity)
        assertTrue(Pref.isTimeRetrieved())
        assertEquals(System.currentTimeMillis().toDouble(), Pref.getUtcLocationTimeStamp().toDouble(), 10_000.0)
    }

    @Test
    fun theStoredGpsTime_goesOnThroughDeepSleep_andIsNotTakenAfterAReboot() {
        DateTimeUtils.setCurrentMillisSystem()
        TimeChecker.saveLastUtcTime(System.currentTimeMillis())
        // the phone sleeps ten minutes with its screen off; its clock goes on
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(10))
        DateTimeUtils.setCurrentMillisOffset(600_000L)
        assertFalse(TimeChecker.isGpsTimeAndDeviceTimeDifference())

        // a GPS time stored a day ago, before the phone restarted, with no fix since
        TimeChecker.saveLastUtcTime(System.currentTimeMillis() - 86_400_000L)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 1)
        assertTrue(app.verifyTimeUseCase.isTimeValid())
    }

    @Test
    fun serverOutOfReach_configureTimeTakesTheGpsTime() {
        // logged in on an earlier start; now the server can't be reached
        runBlocking(Dispatchers.IO) { driver.logIn(null) }
        driver.server.close()
        val run = StartRun().also { run = it }.launch(SplashActivity::class.java)
        run.follow(180_000) { Pref.isTimeRetrieved() }
        assertTrue(run.current is ConfigureTimeActivity)
        // the satellites' time of the last fix (true time), not the device clock's
        assertEquals(System.currentTimeMillis().toDouble(), Pref.getUtcLocationTimeStamp().toDouble(), 60_000.0)
        assertTrue(dialogShows(R.id.incorrect))
    }
}
