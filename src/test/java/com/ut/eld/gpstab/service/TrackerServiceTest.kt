package com.ut.eld.gpstab.service

import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.shared.EldFileManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The GPS tab's tracker, as EldCalculationsService starts it: TrackerService's workers read the
 * GPS provider's fixes into their database and send them to the server's tracker, and a scanned
 * document waiting in the documents folder is uploaded by UploadingService, then removed.
 */
@RunWith(RobolectricTestRunner::class)
class TrackerServiceTest {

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

    @Test
    fun gpsPositionsAndAScannedDocument_reachTheServer() {
        // a bill of lading the driver scanned, waiting to be uploaded
        val scan = File(EldFileManager.documentsDir!!.apply { mkdirs() }, "bol-1042.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val run = StartRun().also { run = it }.toMainWithVehicle()
        var lat = 41.8
        run.stream({ StartRun.gpsFix(latitude = lat.also { lat += 0.001 }) }) {
            server.state().contains("<location ") && !scan.exists()
        }
        val jsmith = server.state().substringAfter("username=\"jsmith\"").substringBefore("</driver>")
        assertTrue(jsmith, Regex("<location [^>]*vehicleid=\"501\"").containsMatchIn(jsmith))
        assertTrue(jsmith, Regex("<document [^>]*kind=\"paperwork\"[^>]*size=\"2048\"").containsMatchIn(jsmith))
        assertFalse(scan.exists())
    }
}
