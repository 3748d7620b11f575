package com.ut.eld.view.burger.check

import android.widget.Button
import com.google.android.material.navigation.NavigationView
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.view.tab.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Check in / out from the main screen's drawer: checking in goes at once, checking out asks first;
 * both reach the server, and the drawer offers the other one next.
 */
@RunWith(RobolectricTestRunner::class)
class CheckOutDialogFragmentTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        run?.stopServices()
    }

    /** The check ins and outs of jsmith the server keeps, in order. */
    private fun onServer() = Regex("<checkin [^>]*value=\"(\\w+)\"").findAll(server.state()).map { it.groupValues[1] }.toList()

    @Test
    fun checkIn_thenCheckOut_reachTheServer() {
        val run = StartRun().toMainWithVehicle().also { run = it }
        val menu = run.view<NavigationView>(R.id.nav_view).menu
        assertEquals(app.getString(R.string.check_in), menu.findItem(R.id.nav_check_in_out).title.toString())

        menu.performIdentifierAction(R.id.nav_check_in_out, 0)
        run.follow(180_000) { onServer().isNotEmpty() && app.checkStateUseCase.checkInOutStateFlow.value == CheckUiState.Success }
        assertEquals(listOf("CheckIn"), onServer())
        assertEquals(app.getString(R.string.check_out), menu.findItem(R.id.nav_check_in_out).title.toString())

        menu.performIdentifierAction(R.id.nav_check_in_out, 0)
        run.follow()
        val fragments = (run.current as MainActivity).supportFragmentManager
        val dialog = fragments.findFragmentByTag("CheckOutDialogFragment") as CheckOutDialogFragment
        dialog.requireDialog().findViewById<Button>(R.id.btnCheckOut).performClick()
        run.follow(180_000) { onServer().size == 2 && fragments.findFragmentByTag("CheckOutDialogFragment") == null }
        assertEquals(listOf("CheckIn", "CheckOut"), onServer())
        // The dialog closes once the check out is stored; the drawer offers to check in again.
        assertNull(fragments.findFragmentByTag("CheckOutDialogFragment"))
        assertEquals(app.getString(R.string.check_in), menu.findItem(R.id.nav_check_in_out).title.toString())
    }
}
