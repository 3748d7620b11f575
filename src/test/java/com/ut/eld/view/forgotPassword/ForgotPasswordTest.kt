/*
 * Exercises the two links on the login screen against the stub server. Forgot password sends the
 * typed name and then waits. An unknown name leaves the screen open, shows the server's message as
 * a toast and adds no reset to the server state; a known one returns to login and adds a reset
 * under that driver. Sign up has to start a view intent for the server's registration page.
 */
package com.ut.eld.view.forgotPassword

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.view.forgotPassword.view.ForgotPasswordActivity
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.splash.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login's links: Forgot password (a reset request to stubs/server) and Sign up (the server's sign-up page). */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var run: StartRun

    @Before
    fun setUp() {
        (app as com.ut.eld.App).apiUrlUseCase.url = server.url
        StartRun.readyDevice()
        run = StartRun().launch(SplashActivity::class.java)
    }

    /**
     * Types into the name-or-email field, sends, and waits up to 10 s until the given condition
     * holds.
     */
    private fun send(identity: String, until: () -> Boolean) {
        run.type(R.id.edt_user_name_pass, identity)
        run.click(R.id.send)
        run.follow(10_000, until)
    }

    @Test
    fun forgotPassword_anUnknownNameShowsTheServersMessage_aKnownOneIsResetOnTheServer() {
        run.click(R.id.tvForgotPass)
        run.follow()
        assertTrue(run.current is ForgotPasswordActivity)

        send("nobody") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No driver with this user name or e-mail", ShadowToast.getTextOfLatestToast())
        assertTrue(run.current is ForgotPasswordActivity)
        assertTrue(!server.state().contains("<passwordreset"))

        send("jsmith") { run.current is LoginActivity }
        assertEquals(app.getString(R.string.reset_sent, "jsmith"), ShadowToast.getTextOfLatestToast())
        // Cuts the state down to the known driver's own element, so a reset held by another driver
        // would not count.
        val jsmith = server.state().substringAfter("username=\"jsmith\"").substringBefore("</driver>")
        assertTrue(server.state(), jsmith.contains("<passwordreset"))
    }

    @Test
    fun signUp_opensTheServersSignUpPage() {
        // the phone has a browser
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("${server.url}/home/register"))
        // Registers a browser activity for this exact intent, so the view intent has a target to
        // resolve.
        shadowOf(app.packageManager).addResolveInfoForIntent(page, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        run.click(R.id.tvSignUp)
        // Robolectric records started activities instead of launching them, so the next started
        // one is read back and its URI is compared.
        assertEquals(page.data, shadowOf(app).nextStartedActivity.data)
    }
}
