package com.ut.eld.services

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.api.model.ELDLocation
import duty.DutyStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * EldCalculationsService, as the app starts it with DevicesService, has SyncService send what is
 * unsent to the server at its minute's ping, and when the network comes back.
 */
@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        run?.stopServices()
    }

    /**
     * An event is logged, as the app does, at a place of its own that tells it apart on the server;
     * only a duty status is sent at once, and only when the network is there.
     */
    private fun log(status: DutyStatus, latitude: Double): String = runBlocking(Dispatchers.IO) {
        app.logEldEventUseCase.logEvent(status, DateTime.now(), ELDLocation().apply { this.latitude = latitude; longitude = -88.0817 })
        "$latitude, -88.0817"
    }

    @Test
    fun unsentEvents_areSentAtTheMinutesPing_andWhenTheNetworkComesBack() {
        val run = StartRun().also { run = it }.toMainWithVehicle()
        val beforePing = log(DutyStatus.EnginePowerOn, 41.525)
        assertFalse(server.state().contains(beforePing))
        // the service's next ping, a minute after the last sync
        val minute = System.currentTimeMillis() + 60_000
        run.follow(70_000) { server.state().contains(beforePing) || System.currentTimeMillis() > minute }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        run.follow(180_000) { server.state().contains(beforePing) }
        assertTrue(server.state().contains(beforePing))

        // offline: kept until the network comes back
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val whileOffline = log(DutyStatus.DutyOn, 41.625)
        run.follow(3_000)
        assertFalse(server.state().contains(whileOffline))

        // the network comes back: sent once it has settled (5 s)
        connectivity.setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        run.follow(180_000) { server.state().contains(whileOffline) }
        assertTrue(server.state().contains(whileOffline))
    }
}
