/*
 * Seeds the stub history two days back with a driving stretch on vehicle 501, then walks the Log
 * tab to that day and its driving row to reassign it. The reassign screen must list the co-driver
 * and keep its button disabled until one is picked. After picking and sending, the done toast must
 * appear and the stub must hold the record proposed to the co-driver.
 */
package com.ut.eld.view.reassign

import android.view.View
import android.widget.Button
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * jsmith's driving of two days ago in T-12 was Maria Garcia's, who drove T-12 that day too; it is
 * reassigned from the Log tab against stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
class ReassignDrivingTest {

    /**
     * Midnight two days ago in the zone; the seeded events are hour offsets from it.
     */
    private val day = DateTime.now(DateTimeZone.forID("America/Chicago")).minusDays(2).withTimeAtStartOfDay()

    /**
     * Replaces E101 with off duty the day before plus driving from 05:00 to 08:00, and E102 with
     * on duty at 10:00, all on vehicle 501.
     */
    @get:Rule
    val driver = ServerDriver { data ->
        data.replace(Regex("<event id=\"E101\"[^>]*/>"), event("E101", day.minusDays(1), "OffDuty") +
            event("E103", day.plusHours(5), "Driving") + event("E104", day.plusHours(8), "OffDuty"))
            .replace(Regex("<event id=\"E102\"[^>]*/>"), event("E102", day.plusHours(10), "OnDuty"))
    }
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var run: StartRun

    private fun event(id: String, time: DateTime, status: String) =
        "<event id=\"$id\" time=\"${time.millis}\" status=\"$status\" location=\"Chicago, IL\" coordinates=\"41.8781, -87.6298\" vehicleid=\"501\"/>"

    @After
    fun tearDown() = run.stopServices()

    @Test
    fun drivingReassigned_isOfferedToTheCoDriver() {
        run = driver.startApp()
        // Picks the seeded day through the action view's date picker, so the list shows that day.
        run.pickDate(R.id.action_view, day)
        run.follow(180_000) { run.row(R.id.duty_statuses_view, "D") != null }
        run.row(R.id.duty_statuses_view, "D")!!.findViewById<View>(R.id.btn_reassign).performClick()
        // viewWithText throws while the name is absent, so runCatching turns the lookup into a
        // condition to wait on.
        run.follow(90_000) { runCatching { run.viewWithText<View>("Maria Garcia") }.isSuccess }
        // Nothing to send before a co-driver is picked.
        val reassign = run.viewWithText<Button>(app.getString(R.string.reassign))
        assertFalse(reassign.isEnabled)

        run.viewWithText<View>("Maria Garcia").performClick()
        reassign.performClick()
        val done = app.getString(R.string.reassign_done)
        run.follow(180_000) { ShadowToast.getTextOfLatestToast() == done }
        assertEquals(done, ShadowToast.getTextOfLatestToast())
        val state = driver.server.state()
        // 102 is the co-driver's id on the stub, and the record must be an unidentified element
        // proposed to it.
        assertTrue(state, Regex("<unidentified[^>]*proposedto=\"102\"").containsMatchIn(state))
    }
}
