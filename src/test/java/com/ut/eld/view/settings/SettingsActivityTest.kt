/*
 * Drives the settings screen reached from Main's drawer and checks that each change reaches the
 * code that reads it. Setup points the app at the stub server, readies the device and sets a
 * firmware version on the ELD feed. Teardown stops services and resets both adapter feeds, so no
 * connection carries into the next test. The tests cover the six-pin switch connecting the
 * BlueFire adapter, and a password change that passes a local strength check before the server's
 * verdict. They also cover the saved default device taken on reconnect, the cache reset that logs
 * off, and the hidden debug screen switching to a second server process.
 */
package com.ut.eld.view.settings

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import bluefire.BluefireFeed
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.iosix.eldblelib.EldDeviceFeed
import com.ut.eld.App
import com.ut.eld.FleetServerProcess
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.shared.Pref
import com.ut.eld.view.changePassword.ChangePasswordActivity
import com.ut.eld.view.login.view.LoginActivity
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
import org.robolectric.shadows.ShadowToast

/**
 * Settings, opened from Main's drawer after the app's start against stubs/server: what the screen
 * changes reaches the parts of the app that read it.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var run: StartRun

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
        // The feed's firmware value is set for each test and cleared again by the reset in
        // tearDown.
        EldDeviceFeed.setFirmwareVersion(349)
    }

    @After
    fun tearDown() {
        run.stopServices()
        EldDeviceFeed.reset()
        BluefireFeed.reset()
    }

    /**
     * Logs in with a vehicle, opens Settings from the drawer and waits up to 10 s for it. The run
     * is stored for tearDown and returned for chaining.
     */
    private fun toSettings(): StartRun {
        run = StartRun().toMainWithVehicle()
        run.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        return run.follow(10_000) { run.current is SettingsActivityKt }
    }

    /**
     * True only if the most recent toast has exactly this text.
     */
    private fun toast(text: String) = ShadowToast.getTextOfLatestToast() == text

    @Test
    fun sixPinCable_switchedOn_devicesServiceConnectsTheBlueFireAdapter() {
        // Makes a BlueFire adapter available before Settings opens; it stays unconnected until the
        // switch is turned on.
        BluefireFeed.setAdapter("00:0B:CE:12:34:56")
        toSettings()
        assertFalse(BluefireFeed.isConnected())
        run.click(R.id.switch_to_6pin)
        run.follow(90_000) { BluefireFeed.isConnected() }
        assertTrue(Pref.is6PinOn())
        assertTrue(BluefireFeed.isConnected())
    }

    @Test
    fun changePassword_wrongCurrentIsRefusedWithTheServersMessage_rightOneChangesItOnTheServer() {
        toSettings().click(R.id.change_password)
        run.follow(10_000) { run.current is ChangePasswordActivity && run.current.findViewById<TextView>(R.id.save) != null }
        run.type(R.id.et_current_password, "Wrong2024!")
        // a weak new password is refused by the screen, before any request
        run.type(R.id.et_new_password, "road")
        run.click(R.id.save)
        // The weak password is refused on screen with a field error, and no request is sent.
        assertEquals(app.getString(R.string.password_week), run.view<TextInputLayout>(R.id.til_new_password).error)
        run.type(R.id.et_new_password, "Road2025x")
        run.click(R.id.save)
        run.follow(90_000) { toast("The current password is wrong") }
        assertTrue(run.show().contains("toast: The current password is wrong"))
        // The wrong current password leaves the stored password unchanged on the stub.
        assertTrue(server.state().contains("password=\"Haul2024!\""))

        run.type(R.id.et_current_password, "Haul2024!")
        run.click(R.id.save)
        run.follow(90_000) { toast(app.getString(R.string.password_changed)) }
        assertTrue(server.state(), server.state().contains("password=\"Road2025x\""))
        // A successful change stays on Settings.
        assertTrue(run.current is SettingsActivityKt)
    }

    @Test
    fun defaultDevice_isSavedAndTheNextScanConnectsIt() {
        // Two adapters with the same name are in reach, so the first scan may connect either one.
        StartRun.adapterInReach("00:1E:C0:4A:21:7F", "IOSiX ELD")
        StartRun.adapterInReach("00:1E:C0:4A:21:80", "IOSiX ELD")
        toSettings()
        run.follow(120_000) { EldDeviceFeed.isConnected() }
        // The address that was not connected first, so only the saved default can explain a later
        // switch to it.
        val other = listOf("00:1E:C0:4A:21:7F", "00:1E:C0:4A:21:80").first { it != EldDeviceFeed.connectedAddress() }
        // typed in the dashed form, kept as typed
        val typed = other.replace(':', '-')

        run.click(R.id.def_device_mac)
        val dialog = ShadowDialog.getLatestDialog()
        // an address that is no MAC address is refused, and the dialog stays
        dialog.findViewById<EditText>(R.id.et_mac_address).setText("00:1E:C0:4A:21")
        dialog.findViewById<TextView>(R.id.btn_save).performClick()
        // A five-group address is refused: the toast shows, the dialog stays open and nothing is
        // saved.
        assertTrue(toast("Invalid MAC address") && dialog.isShowing && Pref.getDeviceMac().isEmpty())
        dialog.findViewById<EditText>(R.id.et_mac_address).setText(typed)
        dialog.findViewById<TextView>(R.id.btn_save).performClick()
        // The typed form is sent as it is, so the state must hold the dashed address.
        run.follow(180_000) { server.state().contains("mac=\"$typed\"") }
        assertEquals(typed, Pref.getDeviceMac())
        assertEquals(typed, run.view<TextView>(R.id.def_device_mac_address).text.toString())
        assertTrue(server.state().contains("mac=\"$typed\""))

        // the link drops: the next scan connects the default device
        assertTrue(EldDeviceFeed.dropConnection())
        // After the drop the app scans again and must connect the saved address, not the one it
        // had before.
        run.follow(120_000) { EldDeviceFeed.connectedAddress() == other }
        assertEquals(other, EldDeviceFeed.connectedAddress())
    }

    @Test
    fun invalidateCachesAndRestart_logsOffAndComesBackToTheStartScreen() {
        toSettings().click(R.id.invalidate_and_restart_click)
        run.follow(90_000) { run.current is LoginActivity }
        // The last three screens show the restart going from Settings through splash back to
        // login.
        assertEquals(listOf("SettingsActivityKt", "SplashActivity", "LoginActivity"), run.screens.takeLast(3))
        assertTrue(server.state(), server.state().contains("closed=\"logoff\""))
        // The stored driver id is cleared to empty.
        assertEquals("", Pref.getDriverId())
    }

    @Test
    fun debug_switchServer_theNextLoginGoesToTheOtherServer() {
        // A second server process on its own port, closed by use when the block ends.
        FleetServerProcess().use { other ->
            // the debug row is hidden; its click opens the debug screen as Settings sets it up
            toSettings().click(R.id.debug)
            run.follow(10_000) { run.current is DebugActivity }.click(R.id.btn_switch_server)
            run.follow(10_000) { run.current is SwitchServerActivity }
            run.view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_add_server, 0)
            val dialog = ShadowDialog.getLatestDialog()
            // Clicks the dialog's http field, then sets the domain to the second server's local
            // host and port.
            dialog.findViewById<EditText>(R.id.http).performClick()
            dialog.findViewById<EditText>(R.id.domain).setText("127.0.0.1:${other.port}")
            dialog.findViewById<TextView>(R.id.save).performClick()
            // Saving the new server returns to login, and the app's URL must now be the second
            // server's.
            run.follow(90_000) { run.current is LoginActivity }
            assertEquals(other.url, app.apiUrlUseCase.url)

            run.type(R.id.autocompleteUsrName, "jsmith")
            run.type(R.id.tedtUsrPass, "Haul2024!")
            run.click(R.id.btnConfirm)
            run.follow(90_000) { run.current !is LoginActivity }
            // The login that follows must open a session on the second server.
            assertTrue(other.state(), other.state().contains("<session"))
        }
    }
}
