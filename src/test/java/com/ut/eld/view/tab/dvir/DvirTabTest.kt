/*
 * Runs the DVIR tab end to end under Robolectric against the stub server. The rule edits the
 * server's seed text before the app starts so that it holds one report dated today. setUp then
 * drives the app to Main's DVIR tab and waits for that report's row. Each test creates, updates or
 * deletes reports through the screens and checks two things: the rows as laid out, and the XML the
 * server holds afterwards. The helpers cast run.current to MainActivity, so they only work while
 * Main is the current screen.
 */
package com.ut.eld.view.tab.dvir

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.data.UserData
import com.ut.eld.view.tab.MainActivity
import com.ut.eld.view.tab.dvir.view.CreateUpdateDvirActivty
import com.ut.eld.view.tab.dvir.view.DvirListFragment
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The DVIR tab from the app's start against stubs/server: jsmith logs in, confirms a vehicle and
 * opens Main's DVIR tab, where the day's inspection reports are listed, made and updated. The
 * server holds one of today's reports for him: a defect left unfixed, signed by him (D900).
 */
@RunWith(RobolectricTestRunner::class)
class DvirTabTest {

    /**
     * Midnight of the current day in America/Chicago; the seeded report's date attribute, offline
     * id, UTC time and created millis all come from this one instant, so the report falls on the
     * day the tab lists.
     */
    private val today = DateTime.now(DateTimeZone.forID("America/Chicago")).withTimeAtStartOfDay()

    /**
     * Inserts the dvir block in front of the first `<event id="E101"` and re-appends that text at
     * the end of the replacement, so the event itself is kept; without a match the seed is left
     * unchanged and setUp's wait for a row times out.
     */
    @get:Rule
    val driver = ServerDriver { data ->
        data.replace("<event id=\"E101\"", "<dvir id=\"D900\" date=\"${today.toString("yyyy-MM-dd")}\"><item><uniqueid>D900</uniqueid>" +
            "<offlineid>$today</offlineid><time>${today.withZone(DateTimeZone.UTC)}</time><createdtime>${today.millis}</createdtime>" +
            "<vehicleid>T-12</vehicleid><vehicleinternalid>501</vehicleinternalid><status>NotFixed</status>" +
            "<description>Cracked mirror</description><location>Chicago, IL</location><driversign><sign>$SIGN</sign></driversign>" +
            "</item></dvir><event id=\"E101\"")
    }
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Assigned in setUp before any test body runs; tearDown relies on it.
     */
    private lateinit var run: StartRun

    @Before
    fun setUp() {
        // Logs in and reaches Main through the run the rule sets up; every later step goes through
        // this run.
        run = driver.startApp()
        // The Log tab has the day's hours of service, which a deleted or saved DVIR updates
        run.follow(180_000) { UserData.getSelectedDayHos() != null }
        // Tab index 1 is the DVIR tab here; alertShown reads the badge of the same index.
        run.view<TabLayout>(R.id.tab_layout_main).getTabAt(1)!!.select()
        // Waits up to 180 s until at least one row is laid out, which at this point can only be
        // the seeded report.
        run.follow(180_000) { rows().isNotEmpty() }
        // The page's own button stands where the change-status one is
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.fab_add_dvir, R.id.fab).map { run.view<View>(it).visibility })
    }

    /**
     * Stops the services the run started, after every test.
     */
    @After
    fun tearDown() = run.stopServices()

    /**
     * The first DvirListFragment among Main's fragments; it throws if Main is not current or the
     * fragment is absent.
     */
    private fun fragment() = (run.current as MainActivity).supportFragmentManager.fragments.filterIsInstance<DvirListFragment>().first()
    private fun list() = fragment().requireView().findViewById<RecyclerView>(R.id.rcv_dvir)
    /**
     * True while tab 1 carries a badge; the alert test treats the badge as the sign that the day
     * has no DVIR.
     */
    private fun alertShown() = run.view<TabLayout>(R.id.tab_layout_main).getTabAt(1)!!.badge != null

    /** The row reading [text]. */
    private fun row(text: String): View = list().let { list -> (0 until list.childCount).map { list.getChildAt(it) }[rows().indexOfFirst { it.contains(text) }] }

    /** The texts of the list's rows. */
    private fun rows(): List<String> {
        val list = list()
        // Measuring and laying out at a fixed 1080x1920 binds the children before they are read,
        // so only rows fitting that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Each row becomes its TextViews' texts in depth-first order, joined by " | ", such as
        // "T-12 | Fixed | …"; the assertions match on such prefixes.
        return (0 until list.childCount).map { i -> descendants(list.getChildAt(i)).filterIsInstance<TextView>().joinToString(" | ") { it.text } }
    }

    /**
     * Depth-first, with the view itself first and each parent before its children; a non-ViewGroup
     * yields just itself.
     */
    private fun descendants(view: View): List<View> =
        listOf(view) + (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } }.orEmpty()

    /**
     * Collapsing the whitespace between tags (">\n  <" becomes "><") lets the regexes below span
     * several elements with `.*`.
     */
    private fun serverState() = driver.server.state().replace(Regex(">\\s+<"), "><")

    /** Signs on the showing signature pad and answers OK. */
    private fun sign() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The pad is located by simple class name, so any view class named SignaturePad inside the
        // dialog matches.
        val pad = descendants(dialog.window!!.decorView).first { it.javaClass.simpleName == "SignaturePad" }
        // Three events draw one stroke: down at (20, 6.7), move at (120, 40), up at (220, 73.3),
        // with y as x/3. This gives the pad a line to encode.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 220f).forEach { (action, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x / 3, 0))
        }
        // The positive button accepts the drawn signature.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.follow()
    }

    /**
     * Must start on Main's DVIR tab; it leaves the create screen open with only the location
     * typed.
     */
    private fun newDvir() {
        run.click(R.id.fab_add_dvir)
        run.follow(10_000) { run.current is CreateUpdateDvirActivty }
        run.type(R.id.et_dvir_location_edit, "Joliet, IL")
    }

    @Test
    fun defectFixedAndSignedByTheDriver_onAnotherVehicle_isListed_andReachesTheServer() {
        newDvir()
        // Opens the vehicle picker; its list may still be empty while the vehicles load.
        run.click(R.id.tv_select_vehicle)
        // The safe calls keep the wait going while the current screen has no vehicle list yet.
        run.follow(90_000) { (run.current.findViewById<RecyclerView>(R.id.rcv_vehicles)?.adapter?.itemCount ?: 0) > 0 }
        val vehicles = run.view<RecyclerView>(R.id.rcv_vehicles)
        // A spec of 0 is UNSPECIFIED in both directions, so the list measures to its content
        // before layout.
        vehicles.measure(0, 0)
        vehicles.layout(0, 0, 1080, 1920)
        (0 until vehicles.childCount).map { vehicles.getChildAt(it) }
            .first { row -> descendants(row).filterIsInstance<TextView>().any { it.text.startsWith("T-20") } }.performClick()
        run.follow().deliverResult()
        // The choice that takes a description; this test's row then reads Fixed.
        run.click(R.id.radio2)
        run.type(R.id.edt_description, "Brake lamp out")
        // Opens the signature pad; the last test shows that it appears only once a description is
        // typed.
        run.click(R.id.btn_right)
        sign()
        // A further confirmation follows the signature on this path, unlike the no-defects report
        // in the alert test.
        run.confirmDialog()
        // Two rows means the seeded report plus the new one.
        run.follow(90_000) { run.current is MainActivity && rows().size == 2 }
        assertTrue(rows().toString(), rows().any { it.startsWith("T-20 | Fixed | ") && it.contains("Joliet, IL | Brake lamp out") })
        // The seeded report holds `<status>NotFixed</status>`, which this text does not match, so
        // the wait ends only when the new report has reached the server.
        run.follow(90_000) { serverState().contains("<status>Fixed</status>") }
        val state = serverState()
        // At least 40 base64 characters in the driver signature show that the drawn pad was
        // encoded and sent.
        assertTrue(state, Regex("<vehicleid>T-20</vehicleid>.*<status>Fixed</status><description>Brake lamp out</description>" +
            "<location>Joliet, IL</location>.*<driversign><sign>[A-Za-z0-9+/=]{40,}</sign></driversign>").containsMatchIn(state))
    }

    @Test
    fun unfixedDefect_updatedToCorrected_withTheMechanicsSignature() {
        // The seeded report is the only row reading "Not Fixed".
        row("Not Fixed").findViewById<View>(R.id.btn_edit).performClick()
        run.follow(10_000) { run.current is CreateUpdateDvirActivty }
        // The screen opens in update mode with the seeded location filled in.
        assertTrue(run.show(), run.show().contains("Update DVIR") && run.show().contains("Chicago, IL"))
        run.click(R.id.radio1)
        // Not without the mechanic: the pad is asked for
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        run.follow()
        // This signature is the mechanic's; the server check below expects it under mechanicsign.
        sign()
        // A single row means the update replaced the report rather than adding one.
        run.follow(90_000) { run.current is MainActivity && rows().single().startsWith("T-12 | Fixed | ") }
        run.follow(90_000) { serverState().contains("<status>Fixed</status>") }
        val state = serverState()
        // Exactly one dvir element on the server: the update reused D900 instead of creating a
        // second report.
        assertEquals(state, 1, Regex("<dvir ").findAll(state).count())
        // The id, description and the driver's original signature must stay unchanged, with a new
        // mechanic signature added next to them.
        assertTrue(state, Regex("<dvir [^>]*id=\"D900\"[^>]*><item><uniqueid>D900</uniqueid>.*<status>Fixed</status>" +
            "<description>Cracked mirror</description>.*<driversign><sign>$SIGN</sign></driversign>" +
            "<mechanicsign><sign>[A-Za-z0-9+/=]{40,}</sign></mechanicsign>").containsMatchIn(state))
    }

    @Test
    fun tabAlert_showsWhileTheDayHasNoDvir() {
        // The seeded report counts for today, so no badge is shown yet.
        assertTrue(!alertShown())
        row("Not Fixed").findViewById<View>(R.id.delete_dvir_entry).performClick()
        run.confirmDialog()
        // Deleting the only report empties the list, and the badge then appears.
        run.follow(120_000) { rows().isEmpty() && alertShown() }
        assertTrue(alertShown())
        assertTrue(!serverState().contains("<dvir "))
        newDvir()
        // The no-defects choice needs no description, so the pad opens straight from btn_right.
        run.click(R.id.radio1)
        run.click(R.id.btn_right)
        sign()
        // One row and no badge: any report for the day clears the alert.
        run.follow(120_000) { run.current is MainActivity && rows().size == 1 && !alertShown() }
        assertTrue(rows().single(), rows().single().contains("No defects found"))
        assertTrue(!alertShown())
    }

    @Test
    fun defectsFound_fixedWithoutADescription_isRefused_andAPadTheRecreatedScreenCantTakeCloses() {
        newDvir()
        run.click(R.id.radio2)
        run.click(R.id.btn_right)
        // A defect without a description is refused with this toast, and the screen stays open.
        assertEquals(app.getString(R.string.make_description), ShadowToast.getTextOfLatestToast())
        assertTrue(run.current is CreateUpdateDvirActivty)
        // The `!= true` form also passes when no dialog has ever been shown.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        run.type(R.id.edt_description, "Brake lamp out")
        run.click(R.id.btn_right)
        // With a description typed, the same tap now opens the pad.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // rotated while the pad shows: the new screen has no one to hand a signature to
        run.recreate()
        // Recreation keeps the create screen, but the pad must not be showing on it.
        assertTrue(run.current is CreateUpdateDvirActivty)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    /**
     * SIGN is put into the seed and matched literally in the update test, so the driver signature
     * must reach the server unchanged.
     */
    private companion object {
        /** The driver's signature on D900 (a base64 PNG as the app sends them; not decoded here). */
        const val SIGN = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
