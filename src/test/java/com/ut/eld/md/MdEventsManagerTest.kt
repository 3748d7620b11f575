package com.ut.eld.md

import com.ut.eld.App
import com.ut.eld.md.model.MdEventCode
import com.ut.eld.md.model.MdEventCode.DataRecordingCompliance
import com.ut.eld.md.model.MdEventCode.PositioningCompliance
import com.ut.eld.shared.Pref
import location.LocationStateEntity
import malfunction.MdIndicators
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storagemonitor.StorageCapacitySettings
import java.util.Locale

/**
 * The periodic md check as App wires it: storage capacity (R) and positioning (L) are logged while
 * their condition holds and cleared after, and the active codes and indicators are their sum.
 */
@RunWith(RobolectricTestRunner::class)
class MdEventsManagerTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val t0 = System.currentTimeMillis()

    @Test
    fun checkAll_logsStorageAndPositioningWhileTheyHold_andClearsThemAfter() = runBlocking<Unit>(Dispatchers.IO) {
        app.database.clearAllTables()
        val capacity = StorageCapacitySettings.storageCapacity
        try {
            // the debug screen's reserve above the free space; 61 minutes without a position, ending 23 hours ago
            capacity.setCapacity(Int.MAX_VALUE)
            app.database.eldLocationFailuresDao().insertOrAbort(LocationStateEntity(7, t0 - 24 * H - 10 * M, t0 - 23 * H + M))

            app.mdEventsManager.checkAll()
            assertEquals("no session, no checks", emptyList<MdEventCode>(), app.mdActiveEventsUseCase.activeCodes())

            Pref.saveSessionId("s1")
            Pref.saveDriverId("7")
            Pref.saveSelectedVehicleId("3")
            app.mdEventsManager.checkAll()
            assertEquals(listOf(PositioningCompliance, DataRecordingCompliance), app.mdActiveEventsUseCase.activeCodes())
            assertEquals(MdIndicators(malfunction = true, diagnostic = false), app.mdIndicatorsUseCase.indicators())

            // five minutes on, less than 60 minutes of the span lie in the last 24 hours; storage is free again
            capacity.setCapacity(0)
            app.timeUseCase.setServerDate(HTTP.print(t0 + 5 * M))
            app.mdEventsManager.checkAll()
            assertEquals(emptyList<MdEventCode>(), app.mdActiveEventsUseCase.activeCodes())
            assertEquals(MdIndicators(malfunction = false, diagnostic = false), app.mdIndicatorsUseCase.indicators())
        } finally {
            capacity.setCapacity(StorageCapacitySettings.DEFAULT_CAPACITY_MB)
        }
    }

    private companion object {
        const val M = 60_000L
        const val H = 60 * M
        val HTTP = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withLocale(Locale.US).withZoneUTC()
    }
}
