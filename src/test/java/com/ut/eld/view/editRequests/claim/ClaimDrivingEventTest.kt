/*
 * Runs the app against the stub server with an unidentified driving record added for vehicle 501,
 * then works the claim screen reached from the edit-requests counter. The first accept has no
 * driving type, so it has to be refused with the classify error and the server must stay
 * unclaimed. After the first type in the list is picked, the second accept has to clear the
 * counter, record the claim and the comment on the server, and bring a driving row into the duty
 * status list.
 */
package com.ut.eld.view.editRequests.claim

import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.SinglePaneActivity
import com.ut.eld.StartRun
import com.ut.eld.view.tab.MainActivity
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

/** Vehicle T-12 drove today with no driver logged in; jsmith claims it from the Log tab against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class ClaimDrivingEventTest {

    private val now = DateTime.now(DateTimeZone.forID("America/Chicago"))
    /** The drive lies in today's first and second thirds so far, so that the Log tab's day holds it at any hour. */
    private val third = now.millisOfDay / 3

    /**
     * The rule rewrites the stub data, placing the unidentified record just before vehicle 501's
     * element. At 09:00 local the day is 32,400,000 ms old, so third is 10,800,000 and the drive
     * runs from 03:00 to 06:00 today.
     */
    @get:Rule
    val driver = ServerDriver { data ->
        data.replace("<vehicle id=\"501\"", "<unidentified id=\"U1\" vehicleid=\"501\" time1=\"${now.minusMillis(2 * third).millis}\" " +
            "time2=\"${now.minusMillis(third).millis}\" location1=\"Joliet, IL\" location2=\"Chicago, IL\" coordinates1=\"41.5250, -88.0817\" " +
            "coordinates2=\"41.8781, -87.6298\" distance=\"42.5\"/><vehicle id=\"501\"")
    }
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var run: StartRun

    @After
    fun tearDown() = run.stopServices()

    @Test
    fun unidentifiedDriving_claimedOnceClassified_becomesTheDriversDriving() {
        run = driver.startApp()
        // The counter text starts with the number of open requests, so "1 " means the added record
        // has reached the app.
        run.follow(180_000) { run.view<TextView>(R.id.edit_requests_view).text.startsWith("1 ") }
        run.click(R.id.edit_requests_view)
        run.follow(90_000) { run.current is SinglePaneActivity && run.current.findViewById<TextView?>(R.id.tv_claim_message) != null }
        run.view<TextView>(R.id.ted_comment).text = "Drove T-12 to the yard"
        run.click(R.id.btn_accept)
        assertEquals(app.getString(R.string.please_classify_driving_type), run.view<TextInputLayout>(R.id.til_eld_event_type).error)
        // The refused accept must not have sent anything, so no claimedby attribute may exist yet.
        assertFalse(driver.server.state().contains("claimedby"))

        // Calls the dropdown's item listener for position 0 directly, which stands for the driver
        // picking the first type.
        run.view<AutoCompleteTextView>(R.id.actv_eld_event_type).onItemClickListener!!.onItemClick(null, null, 0, 0)
        run.click(R.id.btn_accept)
        run.follow(180_000) { run.current is MainActivity && run.view<TextView>(R.id.edit_requests_view).text.startsWith("0 ") }
        val state = driver.server.state()
        // 101 is the claiming driver's id on the stub, and the state string is the assertion's
        // message on failure.
        assertTrue(state, state.contains("claimedby=\"101\"") && state.contains("notes=\"Drove T-12 to the yard\""))
        run.follow(180_000) { run.row(R.id.duty_statuses_view, "D") != null }
        assertTrue(run.row(R.id.duty_statuses_view, "D") != null)
    }
}
