package scanner

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Looper
import bluetooth.EldBluetoothManager
import com.ut.eld.App
import device.AdapterDevice
import eld.adapter.AdapterScanListener
import eld.adapter.AdapterType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The scanner takes a device in reach as the adapter kind its name tells, and leaves other devices. */
@RunWith(RobolectricTestRunner::class)
class BleScannerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val found = mutableListOf<Pair<String, AdapterType>>()
    private val listener = object : AdapterScanListener {
        override fun onDeviceFound(adapterDevice: AdapterDevice, adapterType: AdapterType) {
            found += adapterDevice.device.address to adapterType
        }
        override fun onAdapterUnavailable() {}
        override fun onPermissionsMissing() {}
        override fun onScanStarted() {}
        override fun onBluetoothOff() { bluetoothOff++ }
    }
    private var bluetoothOff = 0
    private val bluetooth get() = app.getSystemService(BluetoothManager::class.java).adapter

    /** A device in reach as the BLE stack reports it: [advertised] in its advertising data, else only [name]. */
    private fun result(mac: String, advertised: String? = null, name: String? = null): ScanResult {
        val device = bluetooth.getRemoteDevice(mac)
        name?.let { shadowOf(device).setName(it) }
        val record = advertised?.toByteArray()?.let { ScanRecord.parseFromBytes(byteArrayOf((it.size + 1).toByte(), 0x09) + it) }
        return ScanResult(device, record, -60, 0L)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun anAdapterIsTakenAsTheKindItsNameTells_orAnEarlierScanTold_andOtherDevicesAreNot_andRetriesEndAtRelease() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON)
        shadowOf(bluetooth).setEnabled(true)
        val stack = shadowOf(bluetooth.bluetoothLeScanner)
        val scanner = BleScanner(app, EldBluetoothManager(app, null), (app as App).bluetoothScanResultsRepository, listener)

        // a phone, a tracker tag and a nameless device in reach: none is an adapter, the scan goes on
        stack.addScanResult(result("5C:F3:70:00:00:01", advertised = "Galaxy S21"))
        stack.addScanResult(result("5C:F3:70:00:00:02", name = "Tile"))
        stack.addScanResult(result("5C:F3:70:00:00:03"))
        scanner.startScan(BleScanner.BleScanReason.Na)
        idle()
        assertEquals(emptyList<Pair<String, AdapterType>>(), found)
        assertEquals(1, stack.activeScans.size)
        val callback: ScanCallback = stack.scanCallbacks.single()

        // each kind of adapter by its advertised name, or the device's name when it advertises none;
        // the scan stops at the adapter it takes
        val adapters = listOf(
            Triple("00:1E:C0:00:00:01", "IOSiX ELD", AdapterType.IOSiX),
            Triple("00:1E:C0:00:00:02", "pt30-5521", AdapterType.PacificTrack),
            Triple("00:1E:C0:00:00:03", "BlueFire LE", AdapterType.BlueFire),
            Triple("00:1E:C0:00:00:04", "BlueLink 2", AdapterType.WirelessLink))
        for ((i, adapter) in adapters.withIndex()) {
            val (mac, name, type) = adapter
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, if (i % 2 == 0) result(mac, advertised = name) else result(mac, name = name))
            idle()
            assertEquals(mac to type, found.last())
            assertTrue(stack.activeScans.isEmpty())
            scanner.forgetRecentDevice()
            scanner.startScan(BleScanner.BleScanReason.DeviceDisconnected)
            idle()
        }
        assertEquals(adapters.size, found.size)

        // an adapter seen before by its name is taken as that kind when it comes by without one
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result("00:1E:C0:00:00:01"))
        idle()
        assertEquals("00:1E:C0:00:00:01" to AdapterType.IOSiX, found.last())
        scanner.release()
        idle()

        // with Bluetooth off the scan is retried every 10 s, until released
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF)
        val waiting = BleScanner(app, EldBluetoothManager(app, null), (app as App).bluetoothScanResultsRepository, listener)
        waiting.startScan(BleScanner.BleScanReason.Na)
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        assertEquals(2, bluetoothOff)
        waiting.release()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        assertEquals(2, bluetoothOff)
    }

}
