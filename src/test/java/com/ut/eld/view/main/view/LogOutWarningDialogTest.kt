/*
 * Checks the drawer's log off against the stub server for different last statuses of the driver.
 * One helper changes duty status through the form that the floating button opens, then waits to be
 * back on Main. Another goes on duty, waits for the stub to hold that status, and triggers log off
 * to get the dialog that appears. Each test then reads the statuses the stub keeps for the driver
 * and checks that the session was closed by logoff. The sleeper test also logs in again and checks
 * the restored status on Main and on the form.
 */
package com.ut.eld.view.main.view

import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.SinglePaneActivity
import com.ut.eld.StartRun
import com.ut.eld.view.dutystatus.DutyStatusControlsView
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.tab.MainActivity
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

/**
 * Log off from the drawer while on duty: the app warns and offers to go off duty or to the sleeper
 * berth as the driver logs off.
 */
@RunWith(RobolectricTestRunner::class)
class LogOutWarningDialogTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Nullable so that tearDown can skip stopping when a test failed before any run existed.
     */
    private var run: StartRun? = null

    @Before
    fun setUp() {
        // Each test talks to its own stub server, so the app's URL is set before every start.
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        run?.stopServices()
    }

    /** The duty statuses of jsmith the server keeps, in order. */
    private fun statusesOnServer() = Regex("<event [^>]*status=\"(OffDuty|Sleeper|OnDuty|Driving|PersonalConveyance|YardMoves)\"")
        .findAll(server.state().substringAfter("username=\"jsmith\"").substringBefore("</driver>"))
        .map { it.groupValues[1] }.toList()

    /** On Main, the driver picks [label] on the change-status form that the FAB opens, and saves it. */
    private fun StartRun.changeStatusOnTheForm(label: Int, remarks: String) {
        // Waits for the form screen, clicks the status button whose text matches the label's
        // string, fills location and remarks, saves, and waits to be back on Main.
        click(R.id.fab)
        follow(90_000) { current is SinglePaneActivity }
        view<DutyStatusControlsView>(R.id.duty_status_controls).let { controls ->
            (0 until controls.childCount).map { controls.getChildAt(it) as TextView }.first { it.text == app.getString(label) }.performClick()
        }
        type(R.id.et_location, "Fort Worth, TX")
        type(R.id.et_remarks, remarks)
        click(R.id.save)
        follow(90_000) { current is MainActivity }
    }

    /** From the start, on duty through the form for a while (the app sends duty statuses 5 s apart at least), then Log off: its dialog. */
    private fun onDutyThenLogOff(run: StartRun): Dialog {
        run.changeStatusOnTheForm(R.string.on_duty, "Fueling at the Alliance truck stop")
        // Waits until the last status the stub holds for the driver is on duty.
        run.follow(90_000) { statusesOnServer().lastOrNull() == "OnDuty" }
        // Six seconds is more than the five-second gap between sent statuses, so the status the
        // dialog sets next is not held back by that gap.
        run.follow(6_000)
        run.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_log_off, 0)
        // The log off action shows a dialog instead of leaving at once, and that dialog is the
        // latest one.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun logOff_whileOnDuty_warns_andGoingOffDutyLogsOff() {
        // Also stores the run in the property, so tearDown stops its services.
        val run = StartRun().toMainWithVehicle().also { run = it }
        val warning = onDutyThenLogOff(run)
        assertTrue(warning.isShowing)
        // The warning's sleeper choice carries the go-sleeper string.
        assertEquals(app.getString(R.string.go_sleeper), warning.findViewById<TextView>(R.id.tv_log_out_or_sleeper).text.toString())
        run.show()

        warning.findViewById<TextView>(R.id.tv_go_off_duty).performClick()
        run.follow(90_000) { run.current is LoginActivity }
        assertTrue(run.current is LoginActivity)
        // After this choice the last status on the stub must be off duty, and the session must be
        // closed by logoff.
        assertEquals("OffDuty", statusesOnServer().last())
        assertTrue(server.state().contains("closed=\"logoff\""))
    }

    @Test
    fun logOff_offDutyAgain_asksOnlyForConfirmation_andTheOffDutyReachesTheServerBeforeTheLogoff() {
        val run = StartRun().toMainWithVehicle().also { run = it }
        run.changeStatusOnTheForm(R.string.on_duty, "Fueling at the Alliance truck stop")
        // The driver is off duty already, so log off shows only a plain confirmation alert.
        run.changeStatusOnTheForm(R.string.state_off_duty, "Home time, tractor dropped at the terminal")

        run.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_log_off, 0)
        val confirmation = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirmation.isShowing)
        // The alert's text sits in the platform message view.
        assertEquals(app.getString(R.string.logoff_confirmation), confirmation.findViewById<TextView>(android.R.id.message)!!.text.toString())

        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        run.follow(90_000) { run.current is LoginActivity }
        // the session is closed, so what the server holds was sent before the logoff
        val jsmith = server.state().substringAfter("username=\"jsmith\"").substringBefore("</driver>")
        assertEquals("OffDuty", statusesOnServer().last())
        // The off-duty remarks and a session-logoff event must both be in the driver's element, so
        // both were sent before the session closed.
        assertTrue(jsmith, jsmith.contains("closed=\"logoff\"") && jsmith.contains("notes=\"Home time, tractor dropped at the terminal\"") &&
            jsmith.contains("status=\"SessionLogoff\""))
    }

    @Test
    fun logOff_toTheSleeperBerth_recordsItFirst_andTheNextLoginRestoresIt() {
        val run = StartRun().toMainWithVehicle().also { run = it }
        // The sleeper choice must record Sleeper on the stub before the logoff closes the session.
        onDutyThenLogOff(run).findViewById<TextView>(R.id.tv_log_out_or_sleeper).performClick()
        run.follow(90_000) { run.current is LoginActivity }
        assertEquals("Sleeper", statusesOnServer().last())
        assertTrue(server.state().contains("closed=\"logoff\""))

        // Logs in again on the same run; Main's controls should then reflect the last status held
        // on the server.
        run.toMainWithVehicle()
        val controls = run.view<DutyStatusControlsView>(R.id.duty_status_controls)
        // Waits until any button is checked, then requires that only the sleeper one is.
        run.follow(90_000) { (0 until controls.childCount).any { (controls.getChildAt(it) as MaterialButton).isChecked } }
        assertEquals(listOf(app.getString(R.string.state_sleeper)), checked(controls))
        // and the FAB's form opens on it
        run.click(R.id.fab)
        run.follow(90_000) { run.current is SinglePaneActivity }
        assertEquals(listOf(app.getString(R.string.state_sleeper)), checked(run.view(R.id.duty_status_controls)))
    }

    /**
     * Texts of the checked buttons; a list of one means a single selected status.
     */
    private fun checked(controls: DutyStatusControlsView) =
        (0 until controls.childCount).map { controls.getChildAt(it) as MaterialButton }.filter { it.isChecked }.map { it.text.toString() }
}
