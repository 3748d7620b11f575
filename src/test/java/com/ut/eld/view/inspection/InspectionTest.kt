/*
 * Checks the roadside inspection screen opened from the drawer, against stub history built from
 * timed duty events and a DVIR. Setup starts the app and waits until the home screen shows counted
 * driving time; each test then opens the inspection and works one card. The seven-day report is
 * read online first, where the pager holds one server PDF per date. It is read again after the
 * stub server is closed, where the app builds each day's rows itself. The sending cards are
 * checked by the text they leave in the server state, or by the dialog refusing the input. Views
 * are forced through measure and layout before they are read, because pages and dialogs are
 * searched by id across the whole laid-out tree.
 */
package com.ut.eld.view.inspection

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReportPagerAdapter
import com.ut.eld.view.inspection.pdfinspection.online.ReportsPagerAdapter
import com.ut.eld.view.tab.MainActivity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/**
 * The roadside inspection, opened from Main's drawer after the app's start against stubs/server:
 * jsmith's history there holds a morning's drive two days ago and an afternoon's drive and a DVIR
 * yesterday.
 */
@RunWith(RobolectricTestRunner::class)
class InspectionTest {

    private val zone = DateTimeZone.forID("America/Chicago")
    /**
     * Midnight today in the zone; every seeded time below is an offset from it.
     */
    private val today = DateTime.now(zone).withTimeAtStartOfDay()

    /**
     * Swaps event E101 for a DVIR whose item time is yesterday 12:00 local, written in UTC, plus
     * six events. They are off duty three days back; on duty 06:00, driving 07:00 and off duty
     * 12:00 two days back; and driving 13:00 to 16:00 yesterday.
     */
    @get:Rule
    val driver = ServerDriver { data ->
        data.replace(Regex("<event id=\"E101\"[^>]*/>"), "<dvir id=\"D900\" date=\"${today.minusDays(1).toString("yyyy-MM-dd")}\"><item>" +
            "<uniqueid>D900</uniqueid><time>${today.minusDays(1).plusHours(12).withZone(DateTimeZone.UTC)}</time><vehicleid>T-12</vehicleid>" +
            "<status>Fixed</status><description>Brake light replaced</description></item></dvir>" + event("E101", today.minusDays(3), "OffDuty") +
            event("E103", today.minusDays(2).plusHours(6), "OnDuty") + event("E104", today.minusDays(2).plusHours(7), "Driving") +
            event("E105", today.minusDays(2).plusHours(12), "OffDuty") + event("E106", today.minusDays(1).plusHours(13), "Driving") +
            event("E107", today.minusDays(1).plusHours(16), "OffDuty"))
    }
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var run: StartRun

    private fun event(id: String, time: DateTime, status: String) =
        "<event id=\"$id\" time=\"${time.millis}\" status=\"$status\" location=\"Chicago, IL\" coordinates=\"41.8781, -87.6298\" vehicleid=\"501\"/>"

    @Before
    fun setUp() {
        // Starts the app with this rule's data; the wait below then holds until the home text
        // shows counted hours.
        run = driver.startApp()
        // The history is the app's once HosService has counted its days.
        run.follow(180_000) { shown().contains("Drive ") && !shown().contains("--:--") }
    }

    private fun openInspection() {
        // Fires the drawer's menu action directly, without opening the drawer first.
        run.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_roadside_inspection, 0)
        run.follow(180_000) { run.current is InspectionActivity }
    }

    @After
    fun tearDown() = run.stopServices()

    /**
     * Measures at exactly 1920 by 8000 and lays out at that size, so views have sizes and
     * positions before they are searched or dumped.
     */
    private fun laidOut(view: View): View = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1920, 8000)
    }

    /**
     * Lays out the current window before taking the run's text dump, so newly shown views are
     * included.
     */
    private fun shown(): String {
        laidOut(run.current.window.decorView)
        return run.show()
    }

    /**
     * Depth-first search that returns the root if its id matches, then the matches from each child
     * in child order, so row lists keep screen order.
     */
    private fun views(root: View, id: Int): List<View> = listOfNotNull(root.takeIf { it.id == id }) +
        ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), id) } } ?: emptyList())

    /**
     * The latest dialog's root view; each card's dialog is looked up through it after the click
     * that opens it.
     */
    private fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Taps the seven-day card, waits until the pager's adapter passes the given check, then
     * returns the pager.
     */
    private fun openReport(shown: (PagerAdapter?) -> Boolean): ViewPager {
        run.click(R.id.card_inspection_7_days)
        run.follow(180_000) { shown(run.current.findViewById<ViewPager?>(R.id.vp_reports)?.adapter) }
        return run.view(R.id.vp_reports)
    }

    /** The texts of [id] in the page of the day headed [day] (the pages the pager holds). */
    private fun rowsOfDay(pager: ViewPager, day: DateTime, id: Int): List<String> = (0 until pager.childCount).map { pager.getChildAt(it) }
        .firstOrNull { page -> views(laidOut(page), R.id.header_text).any { (it as TextView).text == day.toString("EEEE, MMMM dd, yyyy", Locale.US) } }
        ?.let { page -> views(page, id).map { (it as TextView).text.toString() } }.orEmpty()

    @Test
    fun sevenDayReport_showsTheServersPagesOfEachDay_andOfflineTheDaysRows() {
        openInspection()
        val pager = openReport { it is ReportsPagerAdapter && it.count > 0 }
        val reports = pager.adapter as ReportsPagerAdapter
        // The dates run from seven days ago to today, oldest first. Index 0 is therefore today
        // minus 7, index 6 is yesterday and index 7 is today.
        assertEquals((7 downTo 0).map { today.minusDays(it).toString("yyyy-MM-dd") }, (0 until reports.count).map { reports.get(it)!!.date })
        // Yesterday's page shows the server's PDF, one page of it.
        pager.currentItem = 6
        run.follow(180_000) { views(laidOut(pager), R.id.image).any { (it as ImageView).drawable != null } }
        // A bitmap 1224 pixels wide is taken as the rendered page of the stub's PDF.
        assertTrue(views(laidOut(pager), R.id.image).any { ((it as ImageView).drawable as? BitmapDrawable)?.bitmap?.width == 1224 })
        // Back to an earlier day, one the pager skipped: its own page is made and shown.
        pager.currentItem = 2
        // Index 2 is five days back, so a drawable there means that day's page was rendered after
        // the move.
        run.follow(180_000) { views(laidOut(pager), R.id.image).any { (it as ImageView).drawable != null } }
        assertTrue(views(laidOut(pager), R.id.image).any { (it as ImageView).drawable != null })

        // Without the server, the report is the app's own: today first, then each day before it.
        run.back().back()
        // The two backs leave the report and the inspection screen, and the server is closed only
        // once Main is current.
        run.follow(180_000) { run.current is MainActivity }
        // Closing the stub makes the next report fall back to the offline adapter.
        driver.server.close()
        openInspection()
        val offline = openReport { it is OfflineReportPagerAdapter }
        // Offline pages start with today, so index 1 is yesterday and index 2 is the day before.
        offline.currentItem = 1
        run.follow(180_000) { rowsOfDay(offline, today.minusDays(1), R.id.status_name).isNotEmpty() }
        // Yesterday's rows are the off duty carried over from earlier, driving from 13:00, and off
        // duty from 16:00.
        assertEquals(listOf("OFF", "D", "OFF"), rowsOfDay(offline, today.minusDays(1), R.id.status_name))
        assertEquals(listOf("Brake light replaced"), rowsOfDay(offline, today.minusDays(1), R.id.tv_description))
        offline.currentItem = 2
        run.follow(180_000) { rowsOfDay(offline, today.minusDays(2), R.id.status_name).isNotEmpty() }
        assertEquals(listOf("OFF", "ON", "D", "OFF"), rowsOfDay(offline, today.minusDays(2), R.id.status_name))
        // Only one row's duration text is non-empty: the drive from 07:00 to 12:00 is five hours,
        // shown as 05:00.
        assertEquals(listOf("05:00"), rowsOfDay(offline, today.minusDays(2), R.id.duration_text).filter { it.isNotEmpty() })
    }

    @Test
    fun sendLogs_toAnAddress_reachesTheServerWithItAndTheLogsType() {
        openInspection()
        run.click(R.id.card_action3)
        dialogView().findViewById<TextView>(R.id.et_email).text = "inspector@dot.example"
        dialogView().findViewById<View>(R.id.btn_send).performClick()
        // The address appears in the server state only once the app's request has arrived.
        run.follow(90_000) { driver.server.state().contains("inspector@dot.example") }
        val state = driver.server.state()
        // The method element must come directly before the recipient, with only whitespace
        // between, so both belong to the same request.
        assertTrue(state, Regex("<method>LOGS_AND_TRIPS</method>\\s*<recipient>inspector@dot.example</recipient>").containsMatchIn(state))
        // After the server takes the request, the screen has to show the sent message.
        run.follow(180_000) { run.show().contains(app.getString(R.string.logs_sent)) }
    }

    @Test
    fun sendLogs_invalidAddress_isRefusedByTheDialog() {
        openInspection()
        run.click(R.id.card_action2)
        dialogView().findViewById<TextView>(R.id.et_email).text = "inspector@dot"
        run.follow()
        assertTrue(run.show().contains(app.getString(R.string.invalid_email_address)))
        // A malformed address must leave the send button disabled, not just show the error.
        assertFalse(dialogView().findViewById<View>(R.id.btn_send).isEnabled)
        dialogView().findViewById<View>(R.id.btn_cancel).performClick()
        run.follow()
        // Cancel has to close the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun outputFile_isSentWithTheComment() {
        openInspection()
        run.click(R.id.card_send_output_file)
        dialogView().findViewById<TextView>(R.id.ted_comment).text = "Inspection at exit 12"
        dialogView().findViewById<View>(R.id.btn_send).performClick()
        // The transfer element appears in the state once the output-file request has reached the
        // server.
        run.follow(90_000) { driver.server.state().contains("fmcsatransfer") }
        val state = driver.server.state()
        // The comment typed in the dialog must be an attribute of that transfer element.
        assertTrue(state, Regex("<fmcsatransfer [^>]*comment=\"Inspection at exit 12\"").containsMatchIn(state))
    }
}
