/*
 * Runs the Log tab end to end against the stub server, with a history built around driveDay. The
 * rule replaces the seed's E101 event with four events made by event(). setUp waits until the
 * day's HOS values are counted. The tests change status through the controls, move to other days
 * with the date picker and open the modify screen. They check the list's rows, the TimeChart's
 * events, the HOS text and the server state. shown() lays the whole window out 4000 pixels tall
 * before reading it, so views below a normal screen are included.
 */
package com.ut.eld.view.tab.log

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.ut.eld.App
import com.ut.eld.EldEventType
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.SinglePaneActivity
import com.ut.eld.StartRun
import com.ut.eld.chart.TimeChart
import com.ut.eld.shared.view.HosLayout
import com.ut.eld.view.dutystatus.DutyStatusControlsView
import com.ut.eld.view.dutystatus.modify.ModifyDutyStatusActivity
import com.ut.eld.view.tab.MainActivity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/**
 * The Log tab, from the app's start against stubs/server: jsmith's history there starts off duty
 * three days ago, in the sleeper berth from that evening, and holds a 12-hour drive two days ago.
 */
@RunWith(RobolectricTestRunner::class)
class LogTabTest {

    private val zone = DateTimeZone.forID("America/Chicago")
    /**
     * Midnight two days before today in the zone; every seeded time is an offset from it.
     */
    private val driveDay = DateTime.now(zone).minusDays(2).withTimeAtStartOfDay()

    /**
     * The timeline, with D as driveDay: OffDuty at D−1 day 00:00, Sleeper at D−1 20:00 (D minus 4
     * h), Driving at D 05:00 and OffDuty at D 17:00, which makes a 12-hour drive.
     */
    @get:Rule
    val driver = ServerDriver { data ->
        data.replace(Regex("<event id=\"E101\"[^>]*/>"), event("E101", driveDay.minusDays(1), "OffDuty") +
            event("E102", driveDay.minusHours(4), "Sleeper") + event("E103", driveDay.plusHours(5), "Driving") +
            event("E104", driveDay.plusHours(17), "OffDuty"))
    }
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var run: StartRun

    /**
     * Times are epoch millis; every event has the same location, coordinates and vehicle 501.
     */
    private fun event(id: String, time: DateTime, status: String) =
        "<event id=\"$id\" time=\"${time.millis}\" status=\"$status\" location=\"Chicago, IL\" coordinates=\"41.8781, -87.6298\" vehicleid=\"501\"/>"

    @Before
    fun setUp() {
        run = driver.startApp()
        // The day's HOS values come once HosService has counted the days of the history.
        run.follow(180_000) { shown().contains("Drive ") && !shown().contains("--:--") }
    }

    @After
    fun tearDown() = run.stopServices()

    private fun shown(): String {
        run.current.window.decorView.apply {
            // The 4000-pixel height lets views far down the window be measured and bound before
            // their text is read.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }
        return run.show()
    }

    /**
     * Only children holding a status name count, so other item views in the list are skipped.
     */
    private fun rows(): List<View> = run.view<RecyclerView>(R.id.duty_statuses_view).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tv_status_name) != null }
    }

    /**
     * Picks the control whose text equals the label's string, saves the form and returns once Main
     * is current again; empty remarks are typed as "".
     */
    private fun changeStatus(label: Int, remarks: String = "") {
        val controls = run.view<DutyStatusControlsView>(R.id.duty_status_controls)
        (0 until controls.childCount).map { controls.getChildAt(it) as TextView }
            .first { it.text == app.getString(label) }.performClick()
        run.follow(90_000) { run.current is SinglePaneActivity }
        run.type(R.id.et_location, "Chicago, IL")
        run.type(R.id.et_remarks, remarks)
        run.click(R.id.save)
        run.follow(90_000) { run.current is MainActivity }
    }

    @Test
    fun statusChangedTwice_listAndChartShowBoth_withTheHosValues() {
        // the FAB's form opens on the status the login found
        run.click(R.id.fab)
        run.follow(90_000) { run.current is SinglePaneActivity }
        val form = run.view<DutyStatusControlsView>(R.id.duty_status_controls)
        // Exactly one checked button, Off Duty, matching the last history event, E104.
        assertEquals(listOf(app.getString(R.string.state_off_duty)),
            (0 until form.childCount).map { form.getChildAt(it) as MaterialButton }.filter { it.isChecked }.map { it.text.toString() })
        // Leaves the form unsaved, so the status changes below start from Main.
        run.back().follow(90_000) { run.current is MainActivity }

        changeStatus(R.string.on_duty, "Loading")
        changeStatus(R.string.state_off_duty, "Parked overnight")
        // Three rows: the OFF carried into today, then ON, then OFF. The "Shift 13:5" prefix
        // leaves the last minute digit open, since the exact value depends on when the test runs.
        run.follow(180_000) { rows().size == 3 && shown().contains("Shift 13:5") }
        assertEquals(listOf("OFF", "ON", "OFF"), rows().map { it.findViewById<TextView>(R.id.tv_status_name).text.toString() })
        assertEquals(listOf("", "Loading", "Parked overnight"), rows().map { it.findViewById<TextView>(R.id.tv_status_notes).text.toString() })
        assertEquals(listOf(EldEventType.OffDuty, EldEventType.OnDuty, EldEventType.OffDuty),
            run.view<TimeChart>(R.id.time_chart).events.map { it.type })
        val hos = shown()
        // No driving today leaves the full 11:00 of driving time.
        assertTrue(hos, hos.contains("Drive 11:00") && hos.contains("Shift 13:5"))
        // the remark reaches the server (it holds one duty status a second: the later of the two)
        run.follow(180_000) { driver.server.state().contains("notes=\"Parked overnight\"") }
        assertTrue(driver.server.state().contains("notes=\"Parked overnight\""))
    }

    @Test
    fun sleeperBerth_showsItsRowAndChartLine_andReachesTheServer() {
        changeStatus(R.string.state_sleeper)
        // Two Sleeper statuses on the server: the seeded E102 and the one just saved.
        run.follow(180_000) { rows().size == 2 && Regex("status=\"Sleeper\"").findAll(driver.server.state()).count() == 2 }
        assertEquals(listOf("OFF", "SB"), rows().map { it.findViewById<TextView>(R.id.tv_status_name).text.toString() })
        assertEquals(listOf(EldEventType.OffDuty, EldEventType.Sleeper), run.view<TimeChart>(R.id.time_chart).events.map { it.type })

        // the history's sleeper berth, three days ago
        val day = driveDay.minusDays(1)
        run.click(R.id.action_view)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are 0-based and Joda's are 1-based, so March (3) is passed as 2.
        picker.updateDate(day.year, day.monthOfYear - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.follow(180_000) { rows().map { it.findViewById<TextView>(R.id.tv_status_name).text.toString() } == listOf("OFF", "SB") }
        assertEquals(listOf(EldEventType.OffDuty, EldEventType.Sleeper), run.view<TimeChart>(R.id.time_chart).events.map { it.type })
    }

    @Test
    fun dayWithMoreThan11HoursOfDriving_showsTheViolation() {
        run.click(R.id.action_view)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(driveDay.year, driveDay.monthOfYear - 1, driveDay.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the picked day's violations are listed.
        run.follow(180_000) { run.view<RecyclerView>(R.id.violations_view).adapter!!.itemCount > 0 }
        val shown = shown()
        assertTrue(shown, shown.contains(driveDay.toString("EEE, MMM dd")))
        // Driving starts at 05:00, so the 11-hour limit is passed at 16:00, shown as 04:00 PM.
        assertTrue(shown, shown.contains("Over the 11-hour driving limit at 04:00 PM"))
        // After 12 hours of driving, no driving time is left on that day.
        assertTrue(shown, shown.contains("Drive 00:00"))
    }

    @Test
    fun anEventOpensModify() {
        // Today's one row, two days ago's OFF, shows from midnight for the hours since.
        val duration = rows().last().findViewById<TextView>(R.id.tv_status_duration).text.toString()
        // A null end makes the Duration run until now, so this gives the whole hours since today's
        // midnight.
        val hours = Duration(DateTime.now(zone).withTimeAtStartOfDay(), null).standardHours
        assertEquals("12:00:00 AM", rows().last().findViewById<TextView>(R.id.tv_status_date).text.toString())
        // The row's leading "N hr" must equal those hours or one less, allowing for an hour
        // boundary between the render and this line; no match counts as 0. At 14:20 both 13 and 14
        // pass.
        assertTrue(duration, (Regex("^(\\d+) hr").find(duration)?.groupValues?.get(1)?.toLong() ?: 0L) in hours - 1..hours)
        rows().last().findViewById<View>(R.id.btn_edit_status).performClick()
        run.follow(90_000) { run.current is ModifyDutyStatusActivity }
        val shown = run.show()
        // The modify screen shows E104's start, driveDay plus 17 h, which is 05:00 PM, as the OFF
        // status began then.
        assertTrue(shown, shown.contains(driveDay.plusHours(17).toString("E, MMM dd hh:mm:ss aa")))
    }

    @Test
    fun editRequestsOffline_toldTheConnectionIsLost() {
        // Sets the active network to a disconnected Wi-Fi, so the tap below sees no connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.DISCONNECTED))
        run.click(R.id.edit_requests_view)
        assertEquals(app.getString(R.string.connection_lost), ShadowToast.getTextOfLatestToast())
        // Main stays current: the edit requests screen is not opened offline.
        assertTrue(run.current is MainActivity)
    }
}
