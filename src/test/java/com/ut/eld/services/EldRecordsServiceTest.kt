package com.ut.eld.services

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import app.event.model.EventOrigin
import app.record.EldRecord
import app.record.RecordType
import com.ut.eld.App
import com.ut.eld.ServerDriver
import duty.DutyStatus
import duty.EventCategory
import identification.DriverIdentification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An adapter's history, as DevicesService hands it to EldRecordsService: each StartDriving paired
 * with the next StopDriving or StopEngine becomes unidentified driving, stored (marked as such) and
 * sent to the server, then dropped from the driver's own events.
 */
@RunWith(RobolectricTestRunner::class)
class EldRecordsServiceTest {

    @get:Rule
    val driver = ServerDriver()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val t0 = System.currentTimeMillis() / 1000 * 1000 - 6 * 3_600_000L

    private fun record(type: RecordType, minutes: Long, odometer: Float, at: String = "41.525,-88.0817") = EldRecord().apply {
        this.type = type
        this.odometer = odometer
        engineHours = 50f + minutes / 60f
        coordinates = at
        time = DateTime(t0 + minutes * 60_000L, DateTimeZone.UTC)
    }

    /** Runs the EldRecordsService the app started, as Android does, until it has handled its batch. */
    private fun runEnqueued() {
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == EldRecordsService::class.java.name }
        val service = Robolectric.buildService(EldRecordsService::class.java, intent).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 60_000
        while (!shadowOf(service.get()).isStoppedBySelf && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("batch not handled in time", shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
    }

    @Test
    fun aStartIsPairedWithTheNextStop_aNewStartReplacesAnOpenOne_andOnlyPastDrivesThatGainedDistanceAreKept() {
        runBlocking(Dispatchers.IO) { driver.logIn("501") }
        // offline: the drives wait in the app
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val future = (System.currentTimeMillis() + 3_600_000L - t0) / 60_000L
        EldRecordsService.enqueue(app, arrayListOf(
            record(RecordType.StartDriving, 0, 1000f),     // replaced by the next start
            record(RecordType.StartDriving, 10, 1010f),
            record(RecordType.Driving, 20, 1020f),          // closes nothing
            record(RecordType.StopDriving, 40, 1040f),
            record(RecordType.StopDriving, 50, 1040f),      // nothing open
            record(RecordType.StartDriving, 60, 1040f),
            record(RecordType.StopEngine, 120, 1100f, at = ""),  // no location
            record(RecordType.StartDriving, 150, 1100f),    // no odometer gain: no distance
            record(RecordType.StopDriving, 180, 1100f),
            record(RecordType.StartDriving, 200, 1100f),    // its stop lies in the future: skipped
            record(RecordType.StopDriving, future, 1200f)))
        runEnqueued()

        // stored as unidentified driving; the stop without coordinates is an event without location
        fun drives() = runBlocking(Dispatchers.IO) {
            app.database.eldEventsDao().findAllByDriverId(app.sessionDataUseCase.driverId(), DutyStatus.DutyDriving, DutyStatus.DutyOn)
        }.filter { it.timestamp < t0 + 200 * 60_000L }
        val stored = drives()
        assertEquals(4, stored.size)
        assertTrue(stored.all { it.origin == EventOrigin.UnidentifiedDriver &&
            it.driverIdentification == DriverIdentification.AssumedFromUnidentifiedDriver && !it.isSynced })
        assertEquals(listOf(t0 + 120 * 60_000L), stored.filter { it.category == EventCategory.NoLocation }.map { it.timestamp })

        connectivity.setActiveNetworkInfo(network)
        assertTrue(runBlocking(Dispatchers.IO) { app.eldEventsRepository.sync() })
        assertTrue(drives().isEmpty())

        // what the server holds: driving from each paired start, on duty from its stop
        val held = Regex("<event [^>]*>").findAll(driver.server.state()).map { it.value }.toList()
        fun times(status: String) = held.filter { it.contains("origin=\"UnidentifiedDriver\" status=\"$status\"") && it.contains("vehicleid=\"501\"") }
            .map { Regex("time=\"(\\d+)\"").find(it)!!.groupValues[1].toLong() }.filter { it >= t0 }.sorted()
        assertEquals(held.toString(), listOf(t0 + 10 * 60_000L, t0 + 60 * 60_000L), times("Driving"))
        assertEquals(listOf(t0 + 40 * 60_000L, t0 + 120 * 60_000L), times("OnDuty"))
        listOf(0, 150, 200).forEach { minutes -> assertFalse(held.any { it.contains("time=\"${t0 + minutes * 60_000L}\"") }) }
    }
}
