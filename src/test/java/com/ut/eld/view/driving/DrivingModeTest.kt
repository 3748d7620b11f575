package com.ut.eld.view.driving

import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import com.iosix.eldblelib.EldDataRecord
import com.iosix.eldblelib.EldDeviceFeed
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.Pref
import com.ut.eld.shared.SoundUtil
import com.ut.eld.view.driving.view.DrivingActivityKt
import com.ut.eld.view.dutystatus.create.ChangeStatusFragment
import com.ut.eld.view.tab.MainActivity
import duty.DutyStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToneGenerator
import storagemonitor.StorageCapacitySettings

/**
 * Driving mode from the app's start: the driver is on Main, the IOSiX adapter in reach connects and
 * its speed reaches 55 mph, so the app opens the driving screen.
 */
@RunWith(RobolectricTestRunner::class)
class DrivingModeTest {

    @get:Rule
    val driver = ServerDriver()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    // 88.5 km/h: 55 mph
    private val moving = EldDataRecord.builder().vin("1FUJGLDR5MLKJ2041").speed(88.51392).rpm(1400.0)
        .odometer(1609.344).engineHours(1234.5).engineOn(true).location(41.8781, -87.6298).build()

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = driver.server.url
        StartRun.readyDevice()
        StartRun.adapterInReach("00:1E:C0:4A:21:7F", "IOSiX ELD")
    }

    @After
    fun tearDown() {
        run?.stopServices()
        EldDeviceFeed.reset()
        StorageCapacitySettings.storageCapacity.setCapacity(StorageCapacitySettings.DEFAULT_CAPACITY_MB)
    }

    /** The driver's duty statuses, [hoursAgo] each, as the app logs them. */
    private fun statuses(vararg statuses: Pair<DutyStatus, Double>) = runBlocking(Dispatchers.IO) {
        statuses.forEach { (status, hoursAgo) ->
            app.logEldEventUseCase.logEvent(status, DateTime.now().minusMinutes((hoursAgo * 60).toInt()),
                ELDLocation().apply { latitude = 41.525; longitude = -88.0817; geoCodedName = "Joliet, IL" })
        }
    }

    /** To Main, [onMain] there, then the adapter connects, stands and streams speed until the driving screen shows its clocks. */
    private fun drive(onMain: () -> Unit = {}): StartRun {
        val run = StartRun().also { run = it }.toMainWithVehicle()
        onMain()
        run.follow(90_000) { EldDeviceFeed.isConnected() }
        // standing first, as an adapter reports before the truck moves: the app has its odometer
        run.stream(moving.toBuilder().speed(0.0).build()) { app.eldDataUseCase.odometer() != null }
        return run.stream(moving) {
            run.current is DrivingActivityKt && run.view<TextView>(R.id.hosDayView).text.isNotEmpty()
        }
    }

    private fun StartRun.text(id: Int) = view<TextView>(id).text.toString()

    /** jsmith's duty statuses that the server keeps, in order, each with its odometer. */
    private fun statusesOnServer() = Regex("<event [^>]*").findAll(driver.server.state().substringAfter("username=\"jsmith\"").substringBefore("</driver>"))
        .map { e -> listOf("status", "odometer").map { Regex(" $it=\"([^\"]*)\"").find(e.value)?.groupValues?.get(1) } }
        .filter { it[0] in listOf("OffDuty", "Driving", "OnDuty", "YardMoves") }.map { it[0] to it[1] }.toList()

    @Test
    fun drivingMode_opensWithTheDriversHosClocksAndTheAdaptersState_andTheDriveIsRecorded() {
        val run = drive { statuses(DutyStatus.DutyOn to 2.0) }
        // the truck's motion records the driver's Driving status, with the adapter's odometer (1609.344 km)
        run.follow(90_000) { run.text(R.id.btnDriving) == "Driving" }
        run.show()
        assertTrue(run.text(R.id.hosDayView), Regex("Drive (11:00|10:5\\d) left of 11 h").containsMatchIn(run.text(R.id.hosDayView)))
        assertTrue(run.text(R.id.hosDayView).contains("Cycle 6[78]:\\d\\d left of 70 h".toRegex()))
        assertEquals("ELD connected", run.text(R.id.connectionStateView))
        // the process is killed in the background; the screen comes back from its saved state
        val saved = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(run.current, it) }
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        val restored = Robolectric.buildActivity(DrivingActivityKt::class.java, run.current.intent).setup(parcel.readBundle(javaClass.classLoader))
        assertEquals(View.GONE, restored.get().findViewById<View>(R.id.connectionStateView).visibility)
        restored.pause().stop().destroy()
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), run.view<TextView>(R.id.tvVehicle).currentTextColor)
        assertEquals("In motion", run.text(R.id.tvMotionState))
        assertEquals("Driving", run.text(R.id.btnDriving))
        run.follow(180_000) { statusesOnServer().lastOrNull()?.first == "Driving" }
        assertEquals(1000.0, statusesOnServer().last().second!!.toDouble(), 1.0)
    }

    @Test
    fun aDriverInYardMoves_keepsItWhileMoving() {
        val run = drive { statuses(DutyStatus.DutyOnYardMoves to 0.5) }
        run.follow(5_000)
        assertEquals(app.getString(R.string.on_duty_ym), run.text(R.id.btnDriving))
    }

    @Test
    fun aDriverNearTheElevenHourLimit_seesTheWarning_withItsSound() {
        // 6 h of driving, a 30-minute break on duty, 4.5 h of driving: 30 minutes of driving left
        val run = drive { statuses(DutyStatus.DutyDriving to 11.0, DutyStatus.DutyOn to 5.0, DutyStatus.DutyDriving to 4.5) }
        val screen = run.show()
        assertTrue(screen, screen.contains("11-hour driving limit is close\n  00:(29|30) left".toRegex()))
        assertTrue(screen, !screen.contains("14-hour") && !screen.contains("8-hour"))
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun theWarningSound_followsTheSoundSetting() {
        Pref.setSoundOn(false)
        SoundUtil.play(app)
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size)
        Pref.setSoundOn(true)
        SoundUtil.play(app)
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun theMdList_opens_andShowsAMalfunctionTheAppLogged() {
        // the storage the ELD keeps free is more than the phone has: the app's check logs the malfunction
        val run = drive {
            StorageCapacitySettings.storageCapacity.setCapacity(Int.MAX_VALUE)
            runBlocking(Dispatchers.IO) { app.mdEventsManager.checkAll() }
        }
        run.follow(180_000) { run.view<ImageView>(R.id.ivMd).contentDescription == "Malfunction" }
        assertEquals("Malfunction", run.view<ImageView>(R.id.ivMd).contentDescription)
        run.click(R.id.ivMd)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        run.follow(180_000) { list.adapter.count > 0 }
        run.show()
        assertTrue(list.adapter.getItem(0).toString(),
            list.adapter.getItem(0).toString().matches("Data recording compliance malfunction \\(R\\), logged .+, active".toRegex()))
    }

    @Test
    fun theChangeStatusButton_opensTheChangeStatusScreen() {
        val run = drive()
        run.click(R.id.btnDriving)
        run.follow(3_000)
        val screen = run.show()
        assertTrue((run.current as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content_frame) is ChangeStatusFragment)
        assertTrue(run.current is DrivingActivityKt)
        assertTrue(screen, screen.contains("Change duty status"))
    }

    @Test
    fun whenTheTruckStops_theDrivingScreenCloses() {
        val run = drive()
        assertEquals("In motion", run.text(R.id.tvMotionState))
        // the truck drives a while (the server keeps one duty status a second)
        run.follow(5_000)
        val driving = run.current
        run.stream(EldDataRecord.builder().speed(0.0).rpm(700.0).odometer(1610.0).engineHours(1234.6).engineOn(true).build()) {
            driving.isFinishing
        }
        assertTrue(driving.isFinishing)
        assertTrue(run.current is MainActivity)
        // the drive the truck's motion recorded ends on duty
        run.follow(180_000) { statusesOnServer().takeLast(2).map { it.first } == listOf("Driving", "OnDuty") }
        assertEquals(listOf("Driving", "OnDuty"), statusesOnServer().takeLast(2).map { it.first })
    }
}
