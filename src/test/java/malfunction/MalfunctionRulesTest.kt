/*
 * Checks three malfunction rules by setting the ELD clock through a server-style Date header,
 * calling the rule's check, and then reading the active codes. Before each test the database is
 * cleared and a session, driver and vehicle are saved, so every test starts with no codes. Each
 * clock value is an offset from t0, so each test's timeline runs from a common origin.
 */
package malfunction

import com.ut.eld.App
import com.ut.eld.md.model.MdEventCode
import com.ut.eld.md.model.MdEventCode.EngineSynchronizationCompliance
import com.ut.eld.md.model.MdEventCode.EngineSynchronizationDiagnostic
import com.ut.eld.md.model.MdEventCode.PowerCompliance
import com.ut.eld.md.model.MdEventCode.PowerDataDiagnostic
import com.ut.eld.md.model.MdEventCode.TimingCompliance
import com.ut.eld.shared.Pref
import connection.ConnectionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/**
 * Each rule records its code when the condition holds and clears it when it ends. Time moves as it
 * does for the app: through the server's Date header, which sets the ELD clock.
 */
@RunWith(RobolectricTestRunner::class)
class MalfunctionRulesTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Taken when the instance is built; JUnit builds a new instance for each test, so each test
     * gets its own origin.
     */
    private val t0 = System.currentTimeMillis()

    @Before
    fun session() {
        // Clearing every table drops the codes and spans an earlier test left behind.
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        Pref.saveSessionId("s1")
        Pref.saveDriverId("7")
        Pref.saveSelectedVehicleId("3")
    }

    /**
     * Prints t0 plus the offset as an HTTP date in UTC to whole seconds; for example, clockAt(10 *
     * S) sets the ELD clock 10 s after t0.
     */
    private fun clockAt(ms: Long) = app.timeUseCase.setServerDate(HTTP.print(t0 + ms))

    private fun active(): List<MdEventCode> = app.mdActiveEventsUseCase.activeCodes()

    @Test
    fun powerData_noEngineDataOverFiveSecondsIsDiagnostic_thirtyMinutesIn24HoursIsEngineSyncMalfunction() = runBlocking<Unit>(Dispatchers.IO) {
        val repo = app.eldConnectionStateRepository
        val check = app.powerDataDiagnosticsUseCase::check
        repo.setState(ConnectionState.Connected)
        check()
        assertEquals(emptyList<MdEventCode>(), active())

        repo.setState(ConnectionState.Disconnected)
        // Disconnected for 3 s, which is under five, so nothing is logged.
        clockAt(3 * S); check()
        assertEquals(emptyList<MdEventCode>(), active())
        clockAt(10 * S); check()
        assertEquals(listOf(PowerDataDiagnostic, EngineSynchronizationDiagnostic), active())
        // At 31 minutes the outage passes thirty, so the engine synchronization malfunction joins
        // the two diagnostics.
        clockAt(31 * M); check()
        assertEquals(listOf(EngineSynchronizationCompliance, PowerDataDiagnostic, EngineSynchronizationDiagnostic), active())

        // data again: the diagnostics clear, the malfunction stays while 30 minutes lie in the last 24 hours
        repo.setState(ConnectionState.Connected)
        check()
        assertEquals(listOf(EngineSynchronizationCompliance), active())
        // The outage covered about 0 to 31 minutes; at 25 h the window starts at 1 h, so none of
        // it remains.
        clockAt(25 * H); check()
        assertEquals(emptyList<MdEventCode>(), active())
    }

    @Test
    fun powerCompliance_eldStoppedThirtyMinutesIn24HoursIsMalfunction_clearedWhenItLeavesTheWindow() = runBlocking<Unit>(Dispatchers.IO) {
        val check = app.powerComplianceMalfunctionUseCase::check
        app.eldStateManager.stop()
        clockAt(29 * M); check()
        assertEquals(emptyList<MdEventCode>(), active())
        clockAt(31 * M); check()
        assertEquals(listOf(PowerCompliance), active())

        app.eldStateManager.start()
        // Polls every 10 ms while the state is still Disabled, but goes on regardless after 5 s.
        val deadline = System.currentTimeMillis() + 5_000
        while (app.eldConnectionStateRepository.currentState() == ConnectionState.Disabled &&
            System.currentTimeMillis() < deadline) Thread.sleep(10)
        // the stopped span leaves the 24-hour window from its start on
        clockAt(24 * H - M); check()
        // The window is −1 min to 24 h − 1 min, which holds the whole 31 stopped minutes.
        assertEquals(listOf(PowerCompliance), active())
        // The window now starts at 2 min, leaving only 29 stopped minutes inside it, under thirty.
        clockAt(24 * H + 2 * M); check()
        assertEquals(emptyList<MdEventCode>(), active())
    }

    @Test
    fun timing_eldClockMoreThanTenMinutesOffUtcIsMalfunction_untilItIsBackWithin() = runBlocking<Unit>(Dispatchers.IO) {
        val check = { app.timingMulfunctionUseCase.check() }
        // Nine minutes behind t0, near the device's time, which is within ten minutes.
        clockAt(-9 * M); check()
        assertEquals(emptyList<MdEventCode>(), active())
        clockAt(-11 * M); check()
        assertEquals(listOf(TimingCompliance), active())
        clockAt(-9 * M); check()
        assertEquals(emptyList<MdEventCode>(), active())
        // A clock eleven minutes ahead is flagged too, so the offset counts in both directions.
        clockAt(11 * M); check()
        assertEquals(listOf(TimingCompliance), active())
    }

    private companion object {
        const val S = 1_000L
        const val M = 60 * S
        const val H = 60 * M
        /**
         * Locale.US keeps the day and month names in English, as the HTTP date form requires.
         */
        val HTTP = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withLocale(Locale.US).withZoneUTC()
    }
}
