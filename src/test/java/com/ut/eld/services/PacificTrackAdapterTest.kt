package com.ut.eld.services

import com.pt.sdk.PtTrackerFeed
import com.pt.sdk.TelemetryEvent
import com.pt.sdk.TelemetryEvent.Type
import com.pt.sdk.response.outbound.AckStoredEvent
import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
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
 * DevicesService, as the app starts it after the vehicle is confirmed, finds a PacificTrack tracker
 * by its advertised name, connects, drains and acknowledges the tracker's stored events (a drive
 * that becomes unidentified driving on the server) and hands its live values to the app.
 */
@RunWith(RobolectricTestRunner::class)
class PacificTrackAdapterTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null
    private val mac = "00:1E:C0:5B:30:11"
    private val vin = "3AKJHHDR7KSKE1234"
    // the tracker's store: a drive of 100 km three hours ago, recorded while no app was connected
    private val driveStart = System.currentTimeMillis() / 1000 * 1000 - 3 * 3_600_000L
    private val driveEnd = driveStart + 3_600_000L

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
        StartRun.bluetoothOn()
        PtTrackerFeed.reset()
        PtTrackerFeed.setTrackerInfo("PT30", "1.4.2")
        PtTrackerFeed.setVin(vin)
        PtTrackerFeed.store(TelemetryEvent(Type.ENGINE_ON, driveStart - 60_000).odometer(1000.0).engineHours(50.0)
            .location(41.525, -88.0817))
        PtTrackerFeed.store(TelemetryEvent(Type.TRIP_START, driveStart).odometer(1000.0).engineHours(50.0)
            .location(41.525, -88.0817))
        PtTrackerFeed.store(TelemetryEvent(Type.TRIP_END, driveEnd).odometer(1100.0).engineHours(51.0)
            .location(41.8781, -87.6298))
    }

    @After
    fun tearDown() {
        run?.stopServices()
        PtTrackerFeed.reset()
    }

    private fun startToMain() = StartRun().also { run = it }.toMainWithVehicle()

    private fun engineEvents(status: DutyStatus) = runBlocking(Dispatchers.IO) {
        app.database.eldEventsDao().findAllByDriverId(app.sessionDataUseCase.driverId(), status)
    }

    @Test
    fun trackerInReach_isConnected_itsStoredEventsAreDrained_andItsValuesReachTheApp() {
        val run = startToMain()
        // the driver has confirmed the truck; its tracker comes in reach of the phone's scanner
        StartRun.adapterInReach(mac, "pt30-5521")
        // generous: a loaded machine takes long to start the scan and connect
        run.follow(120_000) { PtTrackerFeed.isReady() }
        assertEquals(mac, PtTrackerFeed.connectedAddress())

        // the stored drive is retrieved, each event acknowledged, the store cleared
        run.follow(90_000) { PtTrackerFeed.storedEvents().isEmpty() }
        assertEquals(3, PtTrackerFeed.answers().filterIsInstance<AckStoredEvent>().size)

        // live telemetry, one event a second: 88.5 km/h, 1609.344 km (55 mph, 1000 miles), engine on
        run.stream({
            PtTrackerFeed.telemetry(TelemetryEvent(Type.PERIODIC, System.currentTimeMillis()).speed(88.51392)
                .rpm(1400.0).odometer(1609.344).engineHours(1234.5).engineOn(true).location(41.8781, -87.6298))
        }) {
            engineEvents(DutyStatus.EnginePowerOn).isNotEmpty() && server.state().contains("vin=\"$vin\"") &&
                server.state().contains("time=\"$driveEnd\"")
        }
        assertEquals(1000.0, app.eldDataUseCase.odometer()!!, 0.01)
        assertEquals(1234.5, app.eldDataUseCase.engineHours()!!, 0.01)
        assertEquals(55.0, app.eldDataUseCase.speed(), 0.01)
        assertEquals(1, engineEvents(DutyStatus.EnginePowerOn).size)
        assertTrue(server.state(), server.state().contains("vin=\"$vin\""))
        // the drive the tracker stored: driving from its start, on duty from its end
        val events = Regex("<event [^>]*>").findAll(server.state()).map { it.value }.toList()
        assertTrue(events.toString(), events.any { it.contains("status=\"Driving\" time=\"$driveStart\" vehicleid=\"501\"") })
        assertTrue(events.toString(), events.any { it.contains("status=\"OnDuty\" time=\"$driveEnd\" vehicleid=\"501\"") })
    }

    @Test
    fun aSingleStoredEvent_isDrainedAndAcknowledged() {
        // the tracker holds one event only: its engine started while no app was connected
        PtTrackerFeed.reset()
        PtTrackerFeed.setTrackerInfo("PT30", "1.4.2")
        PtTrackerFeed.setVin(vin)
        PtTrackerFeed.store(TelemetryEvent(Type.ENGINE_ON, driveStart).odometer(1000.0).engineHours(50.0)
            .location(41.525, -88.0817))
        val run = startToMain()
        StartRun.adapterInReach(mac, "pt30-5521")
        run.follow(120_000) { PtTrackerFeed.isReady() }
        run.follow(90_000) { PtTrackerFeed.storedEvents().isEmpty() }
        assertTrue(PtTrackerFeed.storedEvents().isEmpty())
        assertEquals(1, PtTrackerFeed.answers().filterIsInstance<AckStoredEvent>().size)
    }
}
