package com.ut.eld.services

import android.os.Looper
import app.wireless.JbusUuids.CharUuids
import ble.JbusDeviceFeed
import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.view.driving.view.DrivingActivityKt
import duty.DutyStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * DevicesService, as the app starts it after the vehicle is confirmed, finds a WirelessLink
 * (BlueLink) adapter by its name, connects through WirelessLinkAdapter and hands the adapter's live
 * values to the app.
 */
@RunWith(RobolectricTestRunner::class)
class WirelessLinkAdapterTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null
    private val mac = "00:1E:C0:5B:33:10"
    private val vin = "1FUJGLDR5CLBP8834"
    /** Little-endian fields as the adapter sends them: 1, 2 or 4 bytes each. */
    private fun bytes(vararg fields: Pair<Long, Int>): ByteArray = ByteBuffer.allocate(fields.sumOf { it.second })
        .order(ByteOrder.LITTLE_ENDIAN).apply {
            fields.forEach { (v, n) -> when (n) { 1 -> put(v.toByte()); 2 -> putShort(v.toShort()); else -> putInt(v.toInt()) } }
        }.array()

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
        StartRun.adapterInReach(mac, "BlueLink 2")
        JbusDeviceFeed.reset()
        // Just powered up, the adapter has not read the VIN off the bus for the app's first two polls.
        JbusDeviceFeed.queue(CharUuids.VIN, ByteArray(0), ByteArray(0))
        JbusDeviceFeed.set(CharUuids.VIN, vin.toByteArray())
        // 1000 miles (J1939, source address 0); odometer and engine hours record: 1234.5 h
        JbusDeviceFeed.set(CharUuids.ODOMETER, bytes(321_869L to 4, 0L to 1, 1L to 1))
        JbusDeviceFeed.set(CharUuids.ODOMETER_HOURS, bytes(321_869L to 4, 0L to 1, 1L to 1, 4_444_200L to 4))
        JbusDeviceFeed.set(CharUuids.CONFIG, byteArrayOf(1, 0, 0x21, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5))
        JbusDeviceFeed.set(CharUuids.HISTORY_ENTRY, byteArrayOf(0))
    }

    @After
    fun tearDown() {
        run?.stopServices()
        JbusDeviceFeed.reset()
        // the adapter's link closes after its last write, and its pending polls fail and stop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun startToMain() = StartRun().also { run = it }.toMainWithVehicle()
    private fun engineEvents(status: DutyStatus) = runBlocking(Dispatchers.IO) {
        app.database.eldEventsDao().findAllByDriverId(app.sessionDataUseCase.driverId(), status)
    }

    /** The adapter notifies engine speed and RPM (a real one: each second) until [until] holds. */
    private fun stream(run: StartRun, speedRpm: ByteArray, until: () -> Boolean) =
        run.stream({ JbusDeviceFeed.notify(CharUuids.SPEED_RPM, speedRpm) }, until)

    @Test
    fun adapterInReach_isConnected_itsValuesReachTheApp() {
        val run = startToMain()
        run.follow(90_000) { JbusDeviceFeed.connectedAddress() != null }
        assertEquals(mac, JbusDeviceFeed.connectedAddress())
        // The engine runs at 1400 rpm and the truck drives 55 mph (speed at byte 2, rpm at byte 7).
        stream(run, bytes(0L to 2, 22_652L to 2, 0L to 1, 0L to 2, 5_600L to 2)) {
            engineEvents(DutyStatus.EnginePowerOn).isNotEmpty() && app.eldDataUseCase.speed() > 0 &&
                server.state().contains("vin=\"$vin\"")
        }
        assertEquals(1000.0, app.eldDataUseCase.odometer()!!, 0.01)
        assertEquals(1234.5, app.eldDataUseCase.engineHours()!!, 0.01)
        assertEquals(55.0, app.eldDataUseCase.speed(), 0.01)
        assertEquals(1, engineEvents(DutyStatus.EnginePowerOn).size)
        assertTrue(server.state(), server.state().contains("vin=\"$vin\""))
        // 55 mph opened the driving screen; the truck stops, the engine idling at 700 rpm: it closes, the speed reads 0
        run.follow(90_000) { run.current is DrivingActivityKt }
        val driving = run.current
        stream(run, bytes(0L to 2, 0L to 2, 0L to 1, 0L to 2, 2_800L to 2)) { driving.isFinishing && app.eldDataUseCase.speed() == 0.0 }
        assertEquals(0.0, app.eldDataUseCase.speed(), 0.0)
    }
}
