package history

import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.DateTimeUtil
import duty.DutyStatus
import event.EventEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Downloaded days replace the duty events stored for those days of the driver's home terminal
 * (America/Chicago in stubs/server/data.xml); other rows and other days stay.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryRepositoryTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val chicago = DateTimeZone.forID("America/Chicago")

    private fun logIn() = driver.logIn("501")

    private fun stored(time: DateTime, type: DutyStatus) =
        EventEntity(timestamp = time.millis, type = type, driverId = 101, vehicleId = 501, isSynced = true)

    @Test
    fun reload_replacesTheServersDaysInTheHomeZone_keepsOtherDaysAndOtherTypes() = runBlocking(Dispatchers.IO) {
        logIn()
        // The server's first day is 2023-01-15 in Chicago: its off duty at 00:00 CST (06:00 UTC).
        val day = DateTime(2023, 1, 15, 0, 0, chicago)
        app.eldEventsRepository.save(
            stored(day.plusHours(12), DutyStatus.DutyDriving),               // not on the server: replaced
            stored(day.plusHours(13), DutyStatus.MdPowerComplianceLogged),   // not a replaced type: stays
            stored(day.minusMinutes(30), DutyStatus.DutyDriving),            // 23:30 the day before (05:30 UTC on the 15th): stays
        )
        app.logEldEventUseCase.logEvent(DutyStatus.DutyOn, DateTime.now().minusMinutes(5),
            ELDLocation().apply { latitude = 41.525; longitude = -88.0817; geoCodedName = "Joliet, IL" })

        assertEquals(true, app.historyRepository.reload())

        val rows = app.database.eldEventsDao().findAllByDriverId(101, *DutyStatus.values())
            .map { Triple(it.type, it.timestamp, it.serverEventId) }.toSet()
        assertEquals(setOf(DutyStatus.DutyDriving to day.minusMinutes(30).millis,
            DutyStatus.DutyOff to day.millis,
            DutyStatus.MdPowerComplianceLogged to day.plusHours(13).millis),
            rows.filter { it.second < day.plusDays(1).millis }.map { it.first to it.second }.toSet())
        assertEquals("E101", rows.single { it.first == DutyStatus.DutyOff }.third)
        // the event logged today went to the server first and came back as the server's, once
        val today = rows.filter { it.first == DutyStatus.DutyOn }
        assertEquals(1, today.size)
        assertTrue(server.state().contains("id=\"${today.single().third}\""))

        // day keys are the home terminal's days, here across the change to daylight time
        assertEquals(listOf("2024-03-09", "2024-03-10"), DateTimeUtil.dateKeysBetweenDates(
            DateTime(2024, 3, 10, 5, 30, DateTimeZone.UTC), DateTime(2024, 3, 11, 4, 30, DateTimeZone.UTC)))
        app.selectedDateUseCase.reset()
        assertEquals(DateTime.now(chicago).withTimeAtStartOfDay(), app.selectedDateUseCase.selectedDate())
    }
}
