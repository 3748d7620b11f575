/*
 * Checks hysteresis in the unidentified-driving diagnostic, with calls in a fixed order on one
 * shared database. Each update call replaces the unclaimed driving list with a single event ending
 * at t0, then reads the active codes.
 */
package unidentifiedmd

import com.ut.eld.App
import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.md.model.MdEventCode
import com.ut.eld.shared.Pref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Unidentified driving (5): logged at 30 minutes in 24 hours, cleared only at 15 minutes or less in 7 days. */
@RunWith(RobolectricTestRunner::class)
class UnidentifiedMdEventTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun loggedAtThirtyMinutes_keptAbove15_clearedAt15() = runBlocking<Unit>(Dispatchers.IO) {
        // Starting from an empty database keeps events from other tests out of the active codes.
        app.database.clearAllTables()
        Pref.saveSessionId("s1")
        Pref.saveDriverId("7")
        Pref.saveSelectedVehicleId("3")
        val t0 = System.currentTimeMillis()
        // what the server's list of driving events to claim holds: one driving that ended now
        val update = { minutes: Long ->
            app.unidentifiedMdEventUseCase.update(listOf(UnidentifiedDrivingEvent(startTime = t0 - minutes * M, endTime = t0)))
            app.mdActiveEventsUseCase.activeCodes()
        }
        // At 29 minutes the diagnostic is not yet raised.
        assertEquals(emptyList<MdEventCode>(), update(29))
        assertEquals(listOf(MdEventCode.UnidentifiedDrivingRecordsDiagnostic), update(30))
        // At 16 minutes the diagnostic stays active, since the previous step already raised it.
        assertEquals(listOf(MdEventCode.UnidentifiedDrivingRecordsDiagnostic), update(16))
        assertEquals(emptyList<MdEventCode>(), update(15))
    }

    private companion object {
        /**
         * Milliseconds per minute, so update(30) starts the event 1,800,000 ms before t0.
         */
        const val M = 60_000L
    }
}
