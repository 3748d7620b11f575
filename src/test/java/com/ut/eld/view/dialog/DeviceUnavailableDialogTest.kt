/*
 * An adapter MAC is saved and Bluetooth is on, yet no adapter answers. The main looper's clock is
 * moved on five minutes so that the app's delayed check shows DeviceUnavailableDialog. Tapping
 * Find New Device must dismiss the dialog and empty the saved MAC.
 */
package com.ut.eld.view.dialog

import android.os.Looper
import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.shared.Pref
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The driver's engine adapter stays out of reach: after five minutes of searching the main screen
 * asks whether to find a new adapter or keep searching; finding a new one forgets the old one.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceUnavailableDialogTest {

    @get:Rule
    val driver = ServerDriver()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = driver.server.url
        StartRun.readyDevice()
        StartRun.bluetoothOn()
        Pref.setDeviceMac("00:1E:C0:4A:21:7F")
    }

    @After
    fun tearDown() {
        run?.stopServices()
    }

    @Test
    fun adapterOutOfReach_showsTheDialog_findNewDeviceForgetsIt() {
        val run = StartRun().toMainWithVehicle().also { run = it }
        val fragments = (run.current as MainActivity).supportFragmentManager
        // Runs every main-looper task due within the next five minutes at once, instead of waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        run.follow(180_000) { fragments.findFragmentByTag("DeviceUnavailableDialog") != null }
        val dialog = fragments.findFragmentByTag("DeviceUnavailableDialog") as DeviceUnavailableDialog
        run.show()

        // The click goes through the dialog's binding, because the test holds the fragment and not
        // its view.
        dialog.binding.btnFindNewDevice.performClick()
        run.follow()
        assertNull(fragments.findFragmentByTag("DeviceUnavailableDialog"))
        assertEquals("", Pref.getDeviceMac())
    }
}
