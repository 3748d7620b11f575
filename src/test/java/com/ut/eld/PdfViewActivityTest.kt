package com.ut.eld

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The HOS rules from the main screen's drawer: the rules PDF the server names for the driver is
 * fetched and its pages are shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfViewActivityTest {

    @get:Rule
    val driver = ServerDriver()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = driver.server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        run?.stopServices()
    }

    @Test
    fun hosRules_openWithTheirPages() {
        val run = StartRun().toMainWithVehicle().also { run = it }
        run.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_hos_rules, 0)
        run.follow(90_000) { run.current is PdfViewActivity && (run.view<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, run.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // The page is drawn at twice its size in points (an A4 page of the server's document).
        val screen = run.current as PdfViewActivity
        run.follow(180_000) { screen.pageWidth > 0 }
        assertEquals(1224 to 1684, screen.pageWidth to screen.pageHeight)
        run.show()
    }
}
