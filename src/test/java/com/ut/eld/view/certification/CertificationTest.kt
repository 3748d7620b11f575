/*
 * Drives the app from start-up through editing and recertifying a daily log, with the stub
 * server's data rewritten before the app starts. The rule adds three events across day and
 * dayBefore and an "OLD" signature for day. The test edits day's on-duty row, follows the Sign
 * prompt into the signature screen, opens the day's details, is refused when certifying unsigned,
 * then ticks dayBefore, draws a stroke and certifies. Finally it reads the server state to check
 * that both days carry the same new signature.
 */
package com.ut.eld.view.certification

import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.view.dutystatus.modify.ModifyDutyStatusActivity
import com.ut.eld.view.tab.MainActivity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Certifying daily logs from the app's start against stubs/server: jsmith's log of two days ago
 * is certified on the server; the day before it is not.
 */
@RunWith(RobolectricTestRunner::class)
class CertificationTest {

    /**
     * Day boundaries are Chicago midnights: if it is Wednesday 10:00 there, day is Monday 00:00
     * and dayBefore is Sunday 00:00.
     */
    private val zone = DateTimeZone.forID("America/Chicago")
    private val day = DateTime.now(zone).minusDays(2).withTimeAtStartOfDay()
    private val dayBefore = day.minusDays(1)

    /**
     * The regex matches the self-closing E101 element whatever its attributes are. Its replacement
     * puts OffDuty at 06:00 on dayBefore, and OnDuty at 05:00 and OffDuty at 09:00 on day, so day
     * has an ON row to edit.
     */
    @get:Rule
    val driver = ServerDriver { data ->
        data.replace(Regex("<event id=\"E101\"[^>]*/>"), event("E101", dayBefore.plusHours(6), "OffDuty") +
            event("E103", day.plusHours(5), "OnDuty") + event("E104", day.plusHours(9), "OffDuty") +
            "<signature date=\"${day.toString(KEY)}\" coordinates=\"41.8781, -87.6298\">OLD</signature>")
    }
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var run: StartRun

    /**
     * The time is written as epoch millis, so the zone only decides which instant is meant.
     */
    private fun event(id: String, time: DateTime, status: String) =
        "<event id=\"$id\" time=\"${time.millis}\" status=\"$status\" location=\"Chicago, IL\" coordinates=\"41.8781, -87.6298\" vehicleid=\"501\"/>"

    /** What the server holds as the signature of [date], null when it holds none. */
    private fun serverSignature(date: DateTime) =
        Regex("<signature[^>]*date=\"${date.toString(KEY)}\"[^>]*>([^<]*)</signature>").find(driver.server.state())?.groupValues?.get(1)

    @Before
    fun setUp() {
        run = driver.startApp()
    }

    @After
    fun tearDown() = run.stopServices()

    @Test
    fun aCertifiedDayEdited_isCertifiedAgainWithTheDayBefore_andTheServerHoldsBoth() {
        run.pickDate(R.id.action_view, day)
        // The ON row is the 05:00 OnDuty event added by the rule.
        run.follow(180_000) { run.row(R.id.duty_statuses_view, "ON") != null }
        run.row(R.id.duty_statuses_view, "ON")!!.findViewById<View>(R.id.btn_edit_status).performClick()
        run.follow(90_000) { run.current is ModifyDutyStatusActivity }
        run.type(R.id.etNotes, "Fuel stop")
        run.click(R.id.tvSave)
        // Back on the Log tab the edited day is to be certified again.
        val sign = app.getString(R.string.sign)
        // runCatching turns a failed lookup into false, so the wait keeps polling instead of
        // ending on an exception.
        run.follow(90_000) { run.current is MainActivity && runCatching { run.viewWithText<View>(sign) }.isSuccess }
        run.viewWithText<View>(sign).performClick()
        run.follow(90_000) { run.current is CertificationSignatureActivity }
        run.follow(90_000) { run.view<android.view.ViewGroup>(R.id.dates).childCount >= 2 }
        assertTrue(run.viewWithText<CheckBox>(day.toString(DAY)).isChecked)

        // The day's details show its rows, without the recap.
        (run.viewWithText<CheckBox>(day.toString(DAY)).parent as android.view.ViewGroup).getChildAt(1).performClick()
        // The toolbar title uses the same DAY format as the checkbox label.
        run.follow(180_000) { run.current is CertificationDetailsActivity && run.row(R.id.recycler_view, "ON") != null }
        assertEquals(day.toString(DAY), run.view<Toolbar>(R.id.toolbar).title)
        assertNull(run.current.findViewById<View?>(R.id.total_worked))
        run.back()
        run.follow(10_000) { run.current is CertificationSignatureActivity }

        // Agreeing before signing is refused.
        run.click(R.id.certify)
        // The toast appears and the screen stays open, so no certification is sent.
        assertEquals(app.getString(R.string.certification_sign_first), ShadowToast.getTextOfLatestToast())
        assertTrue(run.current is CertificationSignatureActivity)

        run.viewWithText<CheckBox>(dayBefore.toString(DAY)).performClick()
        run.view<SignatureView>(R.id.signature).apply {
            // Down, move and up at y 40, from x 10 to 90, make one stroke on the signature view.
            listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f)
                .forEach { (action, x) -> dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 40f, 0)) }
        }
        run.click(R.id.certify)
        // Waiting only for a signature to exist is not enough: day already holds "OLD", so the
        // wait also requires that it has changed.
        run.follow(180_000) { run.current is MainActivity && serverSignature(dayBefore) != null && serverSignature(day) != "OLD" }
        assertNotEquals("OLD", serverSignature(day))
        // Both ticked days receive the one drawn signature, so their stored values are equal.
        assertEquals(serverSignature(day), serverSignature(dayBefore))
    }

    private companion object {
        /**
         * KEY formats the server's signature dates. DAY formats the checkbox labels and the
         * details title.
         */
        const val KEY = "yyyy-MM-dd"
        const val DAY = "EEE, MMM dd, yyyy"
    }
}
