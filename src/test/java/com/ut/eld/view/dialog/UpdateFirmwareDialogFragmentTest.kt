package com.ut.eld.view.dialog

import android.widget.TextView
import com.iosix.eldblelib.EldDataRecord
import com.iosix.eldblelib.EldDeviceFeed
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.view.tab.MainActivity
import eld.adapter.AdapterState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * An IOSiX adapter on older firmware: the main screen offers the update, the driver accepts, the
 * app sends the firmware to the adapter and follows it to its end; the adapter comes back on the
 * new firmware.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateFirmwareDialogFragmentTest {

    @get:Rule
    val driver = ServerDriver()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = driver.server.url
        StartRun.readyDevice()
        StartRun.adapterInReach("00:1E:C0:4A:21:7F", "IOSiX ELD")
        EldDeviceFeed.setFirmwareVersion(340)
        EldDeviceFeed.installOnUpdate(349)
    }

    @After
    fun tearDown() {
        run?.stopServices()
        EldDeviceFeed.reset()
    }

    @Test
    fun firmwareUpdate_offeredAccepted_runsToItsEnd() {
        val run = StartRun().toMainWithVehicle().also { run = it }
        val fragments = (run.current as MainActivity).supportFragmentManager
        val record = EldDataRecord.builder().speed(0.0).rpm(700.0).odometer(1609.344).engineHours(1000.0).engineOn(true).build()
        run.stream(record) { fragments.findFragmentByTag("UpdateFirmwareDialogFragment") != null }
        val dialog = fragments.findFragmentByTag("UpdateFirmwareDialogFragment") as UpdateFirmwareDialogFragment
        assertEquals(app.getString(R.string.up_fm_header), dialog.binding.updateStatusHeader.text.toString())
        run.show()

        dialog.binding.btnUpdateFirmware.performClick()
        val status = { dialog.requireDialog().findViewById<TextView>(R.id.updateStatusMsg).text.toString() }
        run.follow(180_000) { status() == app.getString(R.string.up_fm_completed) }
        assertEquals(app.getString(R.string.up_fm_completed), status())
        assertNotNull(EldDeviceFeed.firmwareFile())
        run.show()

        // The adapter restarts on the new firmware and the app connects to it again.
        dialog.binding.btnOkClose.performClick()
        run.stream(record) { AdapterState.getFirmwareVersion() == "349" }
        assertEquals("349", AdapterState.getFirmwareVersion())
    }
}
