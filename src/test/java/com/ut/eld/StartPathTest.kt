package com.ut.eld

import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.data.UserData
import com.ut.eld.shared.Pref
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.splash.view.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start path against stubs/server: Splash -> Login -> Confirm vehicle -> Main. README's start
 * command runs [start] with -Deld.user and -Deld.password.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartPathTest {

    private lateinit var server: FleetServerProcess
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val user = System.getProperty("eld.user") ?: "jsmith"
    private val password = System.getProperty("eld.password") ?: "Haul2024!"

    @Before
    fun setUp() {
        if (System.getProperty("eld.log") != null) org.robolectric.shadows.ShadowLog.stream =
            object : java.io.PrintStream(System.out, true) {
                override fun println(x: String?) = super.println("${System.currentTimeMillis() % 100000} $x")
            }
        server = FleetServerProcess()
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        server.close()
        ServerDriver.forgetProcess()
    }

    private fun logIn(run: StartRun, user: String, password: String, until: () -> Boolean = { answered(run) }): StartRun {
        run.type(R.id.autocompleteUsrName, user)
        run.type(R.id.tedtUsrPass, password)
        run.click(R.id.btnConfirm)
        return run.follow(30_000, until)
    }

    private var sent = false

    /**
     * The app left Login, or Login shows its answer: a field's error, or the server's once the
     * request is done (a driver logged in is still on the way to the next screen).
     */
    private fun answered(run: StartRun): Boolean {
        if (run.current !is LoginActivity) return true
        val loading = run.view<android.view.View>(R.id.pb).isShown
        sent = sent || loading
        return (sent && !loading && Pref.getDriverId().isEmpty()) || listOf(R.id.tilUsrName, R.id.tilUsrPass)
            .any { !run.view<TextInputLayout>(it).error.isNullOrEmpty() }
    }

    private fun toMain(run: StartRun) {
        // The first list may come before the app has checked the server's database; the driver
        // pulls to refresh, as on a device.
        run.pullUntilListed(R.id.list, R.id.swipeRefreshLayout)
        run.show()
        run.clickFirstItem(R.id.list)
        run.follow(90_000) { run.current is com.ut.eld.view.tab.MainActivity }
        run.show()
    }

    @Test
    fun start() {
        val run = StartRun().launch(SplashActivity::class.java)
        run.show()
        logIn(run, user, password)
        // A wrong or empty user name or password: the app stays on Login and shows why.
        if (run.current is LoginActivity) {
            run.show()
            return
        }
        toMain(run)
        // On its first session the app may check the device clock against the server's in between.
        assertEquals(listOf("SplashActivity", "LoginActivity", "ConfirmVehicleActivityKt"), run.screens.take(3))
        assertEquals("MainActivity", run.screens.last())
    }

    @Test
    fun wrongPassword_staysOnLoginWithTheServersMessage() {
        val run = StartRun().launch(SplashActivity::class.java)
        logIn(run, user, "wrong-$password") { run.show().contains("Wrong user name or password") }
        assertTrue(run.current is LoginActivity)
        assertTrue(run.show().contains("Wrong user name or password"))
    }

    @Test
    fun emptyUserName_isRefusedByTheScreen() {
        val run = StartRun().launch(SplashActivity::class.java)
        logIn(run, "", password)
        assertTrue(run.current is LoginActivity)
        assertEquals(app.getString(R.string.login_empty_user_name),
            run.view<TextInputLayout>(R.id.tilUsrName).error)
        assertTrue(server.state().contains("<session").not())
    }

    @Test
    fun historyDownloadFails_loginEndsOnLoginWithItsControlsBack() {
        server.close()
        server = FleetServerProcess { it.replace("time=\"1673762400000\"", "time=\"unreadable\"") }
        app.apiUrlUseCase.url = server.url
        val run = StartRun().launch(SplashActivity::class.java)
        var loading = false
        logIn(run, user, password) {
            loading = loading || run.view<android.view.View>(R.id.pb).isShown
            loading && !run.view<android.view.View>(R.id.pb).isShown
        }
        assertTrue(run.current is LoginActivity)
        assertTrue(run.view<android.view.View>(R.id.btnConfirm).isEnabled)
    }

    @Test
    fun secondStart_withTheSessionStored_goesStraightToConfirmVehicle() {
        val first = StartRun().launch(SplashActivity::class.java)
        logIn(first, user, password) { first.current !is LoginActivity }
        // A new process: nothing of the session is left in memory, only what the app stored.
        UserData.clear()
        val second = StartRun().launch(SplashActivity::class.java)
        assertEquals(listOf("SplashActivity", "ConfirmVehicleActivityKt"), second.screens.take(2))
        assertEquals(user, UserData.driver.userName)
    }

    @Test
    fun logOff_fromMain_endsTheSessionOnTheServer() {
        val run = StartRun().launch(SplashActivity::class.java)
        logIn(run, user, password) { run.current !is LoginActivity }
        toMain(run)
        run.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_log_off, 0)
        run.confirmDialog()
        run.follow(90_000) { run.current is LoginActivity }
        run.show()
        assertTrue(run.current is LoginActivity)
        assertTrue(server.state(), server.state().contains("closed=\"logoff\""))
    }
}
