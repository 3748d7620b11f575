package eventsusecase

import app.event.model.DutyEventHelper
import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.api.model.ELDLocation
import driving.SpecialDrivingType
import duty.DutyStatus
import eventsusecase.LogEldEventUseCase.LogEldEventResult.LogEldEventError
import eventsusecase.LogEldEventUseCase.LogEldEventResult.LogEldEventSuccess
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

/** What an event gets when the app logs it, and which events it refuses to log. */
@RunWith(RobolectricTestRunner::class)
class LogEldEventUseCaseTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun logIn() = driver.logIn("501")

    private fun at(lat: Double, lng: Double, name: String) =
        ELDLocation().apply { latitude = lat; longitude = lng; geoCodedName = name }

    @Test
    fun anEventTakesDriverVehicleAdapterValuesAndPlace_aRepeatedStatusOrNoSessionIsRefused() = runBlocking(Dispatchers.IO) {
        val useCase = app.logEldEventUseCase
        val dao = app.database.eldEventsDao()
        assertEquals(LogEldEventError("no session"), useCase.logEvent(DutyStatus.DutyOn, DateTime.now()))

        logIn()
        app.eldDataUseCase.setOdometer(120345.5f)
        app.eldDataUseCase.setEngineHours(4321.25f)
        // a time in the future is logged as now, to the second; a duty status is sent at once
        val before = DateTime.now(DateTimeZone.UTC).withMillisOfSecond(0).millis
        val on = useCase.logEvent(DutyStatus.DutyOn, DateTime.now().plusHours(1), at(41.525, -88.0817, "Joliet, IL"))
        val row = dao.findById((on as LogEldEventSuccess).id)!!
        assertTrue(row.timestamp in before..System.currentTimeMillis() && row.timestamp % 1000 == 0L)
        assertEquals(listOf(101L, 501L, 120345.5, 4321.25, "41.525, -88.0817", "Joliet, IL", true),
            listOf(row.driverId, row.vehicleId, row.accumulatedVehicleMiles, row.elapsedEngineHours,
                row.coordinates, row.locationDescription, row.isSynced))

        // the current status again is refused, unless it is meant for the summary
        assertTrue(useCase.logEvent(DutyStatus.DutyOn, DateTime.now(), at(41.5, -88.0, "x")) is LogEldEventError)
        assertTrue(useCase.logEvent(DutyStatus.DutyOn, DateTime.now(), at(41.5, -88.0, "x"), showOnSummary = true)
            is LogEldEventSuccess)

        // yard moves without notes take the special driving notes; a past time stays, to the second
        app.specialDrivingUseCase.setMode(SpecialDrivingType.YardMoves, "dock 4 to dock 9")
        val past = DateTime.now().minusMinutes(10).withMillisOfSecond(678)
        val ym = useCase.logEvent(DutyStatus.DutyOnYardMoves, past, at(41.5, -88.0, "x")) as LogEldEventSuccess
        assertEquals("dock 4 to dock 9", dao.findById(ym.id)!!.notes)
        assertEquals(past.withMillisOfSecond(0).millis, dao.findById(ym.id)!!.timestamp)
        // an event logged for an earlier time does not become the current status
        assertEquals(DutyStatus.DutyOn, app.eldEventsRepository.pickType(*DutyEventHelper.dutyStatusTypes()))
    }
}
