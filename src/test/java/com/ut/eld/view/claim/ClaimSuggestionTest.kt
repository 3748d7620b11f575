/*
 * Runs the app against the server rule, whose data the lambda rewrites to hold the carrier's
 * two-event suggestion and a signature for yesterday. The test opens the suggestion from the
 * edit-requests view, accepts it offline and online, and then reads the server's state. Offline,
 * the accept only shows the connection-lost toast and leaves the suggestion unanswered; online, it
 * marks the suggestion accepted and returns to Main, where the changed day asks to be signed
 * again.
 */
package com.ut.eld.view.claim

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/**
 * The carrier's suggested edit of jsmith's log of yesterday, a certified day, opened from the Log
 * tab against stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
class ClaimSuggestionTest {

    /**
     * The same date string goes into both the suggestion and the signature, so they name the same
     * day.
     */
    private val yesterday = DateTime.now(DateTimeZone.forID("America/Chicago")).minusDays(1).toString("yyyy-MM-dd")

    /**
     * Every occurrence of the E101 event tag gets the suggestion and signature inserted in front
     * of it.
     */
    @get:Rule
    val driver = ServerDriver { data ->
        data.replace("<event id=\"E101\"", "<suggestion date=\"$yesterday\" comment=\"Pre-trip inspection missing\">" +
            "<event time=\"08:00:00\" status=\"OnDuty\" location=\"Chicago, IL\" notes=\"Pre-trip inspection\"/>" +
            "<event time=\"08:30:00\" status=\"OffDuty\" location=\"Chicago, IL\"/></suggestion>" +
            "<signature date=\"$yesterday\">SIGNED</signature><event id=\"E101\"")
    }
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var run: StartRun

    @After
    fun tearDown() = run.stopServices()

    /**
     * Sets the shadow ConnectivityManager's active network to a Wi-Fi network that is connected or
     * disconnected, which is what the app checks before sending the accept.
     */
    private fun setOnline(online: Boolean) {
        val state = if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state))
    }

    @Test
    fun acceptedOnline_theServerReplacesTheDay() {
        run = driver.startApp()
        // The label starts with the count of pending requests, so "1 " means the suggestion has
        // been loaded.
        run.follow(180_000) { run.view<TextView>(R.id.edit_requests_view).text.startsWith("1 ") }
        run.click(R.id.edit_requests_view)
        run.follow(90_000) { run.current is SinglePaneActivity }
        setOnline(false)
        run.click(R.id.accept)
        assertEquals(app.getString(R.string.connection_lost), ShadowToast.getTextOfLatestToast())
        // No state attribute on the suggestion means the offline accept sent nothing to the
        // server.
        assertFalse(Regex("<suggestion[^>]*state=").containsMatchIn(driver.server.state()))

        setOnline(true)
        run.click(R.id.accept)
        // The day was certified; changed, it is to be certified again.
        val sign = app.getString(R.string.sign)
        run.follow(180_000) { run.current is MainActivity && runCatching { run.viewWithText<View>(sign) }.isSuccess }
        assertTrue(run.current is MainActivity && runCatching { run.viewWithText<View>(sign) }.isSuccess)
        val state = driver.server.state()
        assertTrue(state, state.contains("state=\"accepted\"") && state.contains("notes=\"Pre-trip inspection\""))
    }
}
