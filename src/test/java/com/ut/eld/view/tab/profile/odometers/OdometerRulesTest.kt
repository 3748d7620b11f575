/*
 * Checks the odometer rules through the app's own use cases and repositories under Robolectric:
 * which spans a save accepts and keeps, what a save does to a certified day, how the read-only
 * list falls back to spans built from the day's events, and when a midnight reading splits a
 * drive. Every test body runs inside io on a worker thread. Each test uses its own day, so the
 * rows one test stores do not show up in another test's queries.
 */
package com.ut.eld.view.tab.profile.odometers

import com.ut.eld.App
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Pref
import duty.DutyStatus
import event.EventEntity
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/** A day's odometer spans: what is stored, what reopens a certified day, and midnight's split. */
@RunWith(RobolectricTestRunner::class)
class OdometerRulesTest {

    /**
     * A getter, so the application is fetched from Robolectric on every use rather than held by
     * the test instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val driverId = 101L
    private val zone get() = DateTimeUtil.getHomeTerminalTimeZone()

    /**
     * Stores the driver id as the current driver before each test, so the rows the use cases write
     * match the driverId the assertions query with.
     */
    @Before
    fun setUp() = Pref.saveDriverId(driverId.toString())

    /** Room refuses the main thread, as on a device: storage calls run on a worker. */
    private fun <T> io(block: () -> T): T = try {
        // Each call makes a fresh single-thread executor, and get blocks until the block is done,
        // so the test stays sequential.
        Executors.newSingleThreadExecutor().submit(Callable(block)).get()
    } catch (e: ExecutionException) {
        // Unwraps the worker's failure, so a failed assertion in the block surfaces as itself
        // rather than wrapped in ExecutionException.
        throw e.cause!!
    }

    /**
     * Hours count from the start of the day in the home terminal zone; for example ("2026-03-03",
     * 7) gives 07:00 local time on that day. Every event is on vehicle 501.
     */
    private fun event(day: String, hour: Int, status: DutyStatus, odometer: Double?) = EventEntity(
        timestamp = LocalDate.parse(day).toDateTimeAtStartOfDay(zone).plusHours(hour).millis,
        type = status, vehicleId = 501, driverId = driverId, accumulatedVehicleMiles = odometer
    )

    @Test
    fun saveOdometer_refusesBadSpans_keepsOneSpanPerStart_andReopensACertifiedDay() = io {
        val day = "2026-03-02"
        // A span starting at 0 is refused.
        assertFalse(app.saveOdometerUseCase.save(0.0, 10.0, 501, day))
        // A span whose end equals its start, zero miles, is refused.
        assertFalse(app.saveOdometerUseCase.save(100.0, 100.0, 501, day))
        assertTrue(app.odometersRepository.forDate(driverId, day).isEmpty())

        // The signature is saved before any odometer, so the save below is what takes the
        // signature away.
        app.signatureRepository.saveSignature(day, Signature("iVBORw0KGgo=", "41.87, -87.62"))
        assertTrue(app.signatureRepository.isCertified(day))

        assertTrue(app.saveOdometerUseCase.save(100.0, 150.0, 501, day))
        assertTrue(app.saveOdometerUseCase.save(100.0, 170.0, 501, day)) // same start: already stored
        val stored = app.odometersRepository.forDate(driverId, day)
        // 50 = 150 − 100, so the first span stands; had the second save replaced it, the distance
        // would be 170 − 100 = 70.
        assertEquals(listOf(50.0), stored.map { it.distance })
        assertEquals(50.0, app.odometersRepository.distanceForDate(driverId, day), 0.0)
        // The save also puts vehicle 501 into that day's profile vehicle list.
        assertTrue(app.profileRepository.getProfile(day).vehicleList.any { it.id == 501L })
        // The certified day lost its signature and waits to be certified again.
        assertFalse(app.signatureRepository.isCertified(day))
        assertEquals(setOf(day), app.datesToBeReCertifiedUseCase.dates())
        // Stored spans are what the read-only list shows.
        assertEquals(stored, app.readOnlyOdometersUseCase.odometersForDate(day))
    }

    @Test
    fun readOnlyOdometers_withoutStoredSpans_comeFromTheDaysDrives() = io {
        val day = "2026-03-03"
        app.eldEventsRepository.save(
            event(day, 6, DutyStatus.DutyOn, 990.0),
            event(day, 7, DutyStatus.DutyDriving, 1000.0),
            event(day, 10, DutyStatus.DutyOff, 1090.0),
            event(day, 12, DutyStatus.DutyDriving, null), // no reading: no span
            event(day, 13, DutyStatus.DutyOn, 1200.0),
            event(day, 14, DutyStatus.DutyOnYardMoves, 1200.0),
            event(day, 15, DutyStatus.DutyOn, 1205.0),
        )
        val spans = app.readOnlyOdometersUseCase.odometersForDate(day)
        // The 06:00 on-duty reading of 990 starts nothing. The drive at 1000 closes at the 10:00
        // off-duty reading of 1090. After the 14:00 yard move at 1200, the 15:00 reading of 1205
        // closes the second span, so a yard move counts here like a drive.
        assertEquals(listOf(1000.0 to 1090.0, 1200.0 to 1205.0), spans.map { it.start to it.end })
        assertTrue(spans.all { it.vehicleId == 501L && it.driverId == driverId })
        // Spans built from events are only shown; they are never written to the odometer table.
        assertTrue(app.odometersRepository.forDate(driverId, day).isEmpty())
    }

    @Test
    fun midnightOdometer_splitsAnOpenDriveAtMidnight_only() = io {
        val day = "2026-03-04"
        // The start of the next day in the home zone, which is the instant that ends the day.
        val midnight = LocalDate.parse(day).plusDays(1).toDateTimeAtStartOfDay(zone)
        // Nothing recorded, or the last status is not a drive: nothing to split.
        assertFalse(app.saveMidnightOdometerUseCase.save(midnight, 2030.0))
        app.eldEventsRepository.save(event(day, 20, DutyStatus.DutyOn, 1990.0))
        // An on-duty event at 20:00 is the last status, so there is still no open drive.
        assertFalse(app.saveMidnightOdometerUseCase.save(midnight, 2030.0))
        assertTrue(app.odometersRepository.forDate(driverId, day).isEmpty())

        app.eldEventsRepository.save(event(day, 22, DutyStatus.DutyDriving, 2000.0))
        // The drive from 22:00 at 2000 is open at midnight, so the day gets 2000 to 2030, which is
        // 30 miles.
        assertTrue(app.saveMidnightOdometerUseCase.save(midnight, 2030.0))
        assertEquals(listOf(2000.0 to 2030.0),
            app.odometersRepository.forDate(driverId, day).map { it.start to it.end })
        // The drive goes on from midnight's reading.
        assertEquals(2030.0, app.eldEventsRepository.getRecent(1).single().odometer)
    }
}
