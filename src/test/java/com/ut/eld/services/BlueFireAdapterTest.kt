package com.ut.eld.services

import bluefire.BluefireFeed
import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import duty.DutyStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import records.CachedRecord
import records.RecordEventType

/**
 * DevicesService, as the app starts it after the vehicle is confirmed, finds a BlueFire adapter by
 * its advertised name, connects its BluefireClient, turns the adapter's history into unidentified
 * driving on the server (then deletes it from the adapter) and polls the adapter's values into the app.
 */
@RunWith(RobolectricTestRunner::class)
class BlueFireAdapterTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null
    private val mac = "00:1E:C0:6C:41:22"
    // the adapter's history: a drive of 100 km three hours ago, recorded while no app was connected
    private val driveStart = System.currentTimeMillis() / 1000 * 1000 - 3 * 3_600_000L
    private val driveEnd = driveStart + 3_600_000L

    private fun record(no: Int, type: RecordEventType, time: Long, km: Float, hours: Float, at: String) = CachedRecord().apply {
        eldRecordNo = no; this.type = type; this.time = DateTime(time, DateTimeZone.UTC)
        odometer = km; engineHours = hours; coordinates = at
    }

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
        StartRun.bluetoothOn()
        BluefireFeed.reset()
        BluefireFeed.addHistory(record(1, RecordEventType.StartEngine, driveStart - 60_000, 1000f, 50f, "41.525,-88.0817"),
            record(2, RecordEventType.StartDriving, driveStart, 1000f, 50f, "41.525,-88.0817"),
            record(3, RecordEventType.StopDriving, driveEnd, 1100f, 51f, "41.8781,-87.6298"))
    }

    @After
    fun tearDown() {
        run?.stopServices()
        BluefireFeed.reset()
    }

    private fun engineEvents(status: DutyStatus) = runBlocking(Dispatchers.IO) {
        app.database.eldEventsDao().findAllByDriverId(app.sessionDataUseCase.driverId(), status)
    }

    @Test
    fun adapterInReach_isConnected_itsHistoryBecomesUnidentifiedDriving_andItsValuesReachTheApp() {
        val run = StartRun().also { run = it }.toMainWithVehicle()
        // the driver has confirmed the truck; its adapter comes in reach of the phone's scanner
        BluefireFeed.setAdapter(mac)
        StartRun.adapterInReach(mac, "BlueFire LE")
        run.follow(90_000) { BluefireFeed.isConnected() }
        // the engine runs at 1400 rpm and the truck drives 88.5 km/h at 1609.344 km: 55 mph, 1000 miles
        BluefireFeed.setEngine(88.51392f, 1400, 1609.344f, 1234.5f, 1700f)
        run.follow(180_000) {
            engineEvents(DutyStatus.EnginePowerOn).isNotEmpty() && app.eldDataUseCase.speed() > 0 &&
                server.state().contains("time=\"$driveEnd\"") && BluefireFeed.history().isEmpty()
        }
        assertEquals(1000.0, app.eldDataUseCase.odometer()!!, 0.5)
        assertEquals(1234.5, app.eldDataUseCase.engineHours()!!, 0.01)
        assertEquals(55.0, app.eldDataUseCase.speed(), 0.01)
        assertEquals(1, engineEvents(DutyStatus.EnginePowerOn).size)
        // the drive the adapter recorded: driving from its start, on duty from its end; deleted from the adapter
        val events = Regex("<event [^>]*>").findAll(server.state()).map { it.value }.toList()
        assertTrue(events.toString(), events.any { it.contains("status=\"Driving\" time=\"$driveStart\" vehicleid=\"501\"") })
        assertTrue(events.any { it.contains("status=\"OnDuty\" time=\"$driveEnd\" vehicleid=\"501\"") })
        assertTrue(BluefireFeed.history().isEmpty())

        BluefireFeed.setEngine(0f, 0, 1610f, 1234.6f, 1700f)
        run.follow(180_000) { engineEvents(DutyStatus.EnginePowerOff).isNotEmpty() }
        assertEquals(1, engineEvents(DutyStatus.EnginePowerOff).size)
    }
}
