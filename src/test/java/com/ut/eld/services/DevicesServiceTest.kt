package com.ut.eld.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.iosix.eldblelib.EldCachedDataRecord
import com.iosix.eldblelib.EldCachedDataRecord.Event
import com.iosix.eldblelib.EldDataRecord
import com.iosix.eldblelib.EldDeviceFeed
import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import connection.ConnectionState
import duty.DutyStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * DevicesService, as the app starts it after the vehicle is confirmed, finds an IOSiX adapter by
 * its advertised name, connects, turns the adapter's history into unidentified driving on the
 * server and hands its live values to the app.
 */
@RunWith(RobolectricTestRunner::class)
class DevicesServiceTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null
    private val mac = "00:1E:C0:4A:21:7F"
    private val vin = "1FUJGLDR5MLKJ2041"
    // the adapter's history: a drive of 100 km three hours ago, recorded while no app was connected
    private val driveStart = System.currentTimeMillis() / 1000 * 1000 - 3 * 3_600_000L
    private val driveEnd = driveStart + 3_600_000L

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
        StartRun.adapterInReach(mac, "IOSiX ELD")
        // (App has got its IOSiX manager already; tearDown's reset makes the next test's App a new one.)
        EldDeviceFeed.setFirmwareVersion(349)
        EldDeviceFeed.cache(EldCachedDataRecord.builder().event(Event.ENGINE_ON).time(driveStart - 60_000)
            .odometer(1000.0).engineHours(50.0).location(41.525, -88.0817))
        EldDeviceFeed.cache(EldCachedDataRecord.builder().event(Event.MOTION_START).time(driveStart)
            .odometer(1000.0).engineHours(50.0).location(41.525, -88.0817))
        EldDeviceFeed.cache(EldCachedDataRecord.builder().event(Event.MOTION_STOP).time(driveEnd)
            .odometer(1100.0).engineHours(51.0).location(41.8781, -87.6298))
    }

    @After
    fun tearDown() {
        run?.stopServices()
        EldDeviceFeed.reset()
    }

    private fun startToMain() = StartRun().also { run = it }.toMainWithVehicle()

    private fun engineEvents(status: DutyStatus) = runBlocking(Dispatchers.IO) {
        app.database.eldEventsDao().findAllByDriverId(app.sessionDataUseCase.driverId(), status)
    }

    @Test
    fun adapterInReach_isConnected_itsHistoryBecomesUnidentifiedDriving_andItsValuesReachTheApp() {
        val run = startToMain()
        run.follow(90_000) { EldDeviceFeed.isConnected() }
        assertEquals(mac, EldDeviceFeed.connectedAddress())

        // 88.5 km/h, 1609.344 km: 55 mph, 1000 miles
        val engineOn = EldDataRecord.builder().vin(vin).speed(88.51392).rpm(1400.0).odometer(1609.344)
            .engineHours(1234.5).engineOn(true).location(41.8781, -87.6298).build()
        run.stream(engineOn) {
            engineEvents(DutyStatus.EnginePowerOn).isNotEmpty() && server.state().contains("vin=\"$vin\"") &&
                server.state().contains("time=\"$driveEnd\"")
        }
        assertEquals(1000.0, app.eldDataUseCase.odometer()!!, 0.01)
        assertEquals(1234.5, app.eldDataUseCase.engineHours()!!, 0.01)
        assertEquals(55.0, app.eldDataUseCase.speed(), 0.01)
        assertEquals(1, engineEvents(DutyStatus.EnginePowerOn).size)
        assertTrue(server.state(), server.state().contains("vin=\"$vin\""))
        // the drive the adapter recorded: driving from its start, on duty from its end
        val events = Regex("<event [^>]*>").findAll(server.state()).map { it.value }.toList()
        assertTrue(events.toString(), events.any { it.contains("origin=\"UnidentifiedDriver\" status=\"Driving\" time=\"$driveStart\" vehicleid=\"501\"") })
        assertTrue(events.any { it.contains("origin=\"UnidentifiedDriver\" status=\"OnDuty\" time=\"$driveEnd\" vehicleid=\"501\"") })
        assertTrue(EldDeviceFeed.cachedRecords().isEmpty())

        val engineOff = EldDataRecord.builder().speed(0.0).rpm(0.0).odometer(1610.0).engineHours(1234.6)
            .engineOn(false).build()
        run.stream(engineOff) { engineEvents(DutyStatus.EnginePowerOff).isNotEmpty() }
        assertEquals(1, engineEvents(DutyStatus.EnginePowerOff).size)

        // the link drops: the adapter is reported disconnected, the service scans for it and reconnects
        val states = mutableListOf<ConnectionState>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                (intent.getSerializableExtra("com.ut.eld.argument.device.state.changed") as? ConnectionState)?.let(states::add)
            }
        }, IntentFilter("com.ut.eld.action.device.state"))

        assertTrue(EldDeviceFeed.dropConnection())
        run.follow(90_000) { ConnectionState.Connected in states }
        assertEquals(listOf(ConnectionState.Disconnected, ConnectionState.Scanning, ConnectionState.Connecting,
            ConnectionState.Connected), states)
        assertEquals(mac, EldDeviceFeed.connectedAddress())
        // the adapter's values reach the app again
        val record = EldDataRecord.builder().vin(vin).speed(0.0).rpm(700.0).odometer(1700.0).engineHours(1240.0)
            .engineOn(true).location(41.8781, -87.6298).build()
        run.stream(record) { app.eldDataUseCase.engineHours() == 1240.0 }
        assertEquals(1240.0, app.eldDataUseCase.engineHours()!!, 0.01)
    }
}
