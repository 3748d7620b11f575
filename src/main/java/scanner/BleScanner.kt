/*
 * All scan state (the running flag, the start time and the held-back fallback) is read and changed
 * on the main looper. Public calls and ScanCallback results are posted to one Handler, which also
 * carries the timers. A scan runs from startScan, through onResult for each advertised device, to
 * found, which stops the scan, stores the MAC as recent and tells the listener. A scan that fails
 * or cannot start is retried after RETRY_MS, and release drops every pending post.
 */
package scanner

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import bluetooth.BluetoothStateValue
import bluetooth.EldBluetoothManager
import com.ut.eld.shared.Pref
import device.AdapterDevice
import eld.adapter.AdapterScanListener
import eld.adapter.AdapterType
import eld.adapter.Logger2
import scanresults.BluetoothScanResultsRepository

/**
 * Finds the engine adapter over Bluetooth LE (Android's BLE scanner) and reports the first one it
 * can use to [listener], then stops. The adapter kind is told from the advertised name (or from an
 * earlier scan, kept in [scanResults]). When the driver's adapter is fixed (Pref.getDeviceMac) only
 * that MAC is taken; otherwise the adapter used last is preferred for [RECENT_WAIT_MS] before any
 * other is taken. Scan events (see AdapterScanListener): onScanStarted when scanning begins,
 * onAdapterUnavailable after [UNAVAILABLE_MS] without an adapter, onBluetoothOff when Bluetooth is off,
 * onPermissionsMissing when the Bluetooth permissions are missing.
 */
class BleScanner(
    context: Context,
    private val bluetoothManager: EldBluetoothManager,
    private val scanResults: BluetoothScanResultsRepository,
    private val listener: AdapterScanListener,
) {
    /**
     * Only logged and passed on to retries; it does not change how the scan runs.
     */
    enum class BleScanReason { Na, DeviceDisconnected }

    private val context: Context = context.applicationContext ?: context
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each result, timer and fallback checks this flag first and is ignored once it is false.
     */
    private var scanning = false
    private var scanStartedAt = 0L
    /**
     * The first non-recent adapter seen while the recent one is awaited; a new scan resets it to
     * null.
     */
    private var fallback: Pair<BluetoothDevice, AdapterType>? = null

    /**
     * Posted once per scan start; it reports the missing adapter but leaves the scan running.
     */
    private val unavailableRunnable = Runnable {
        if (scanning) listener.onAdapterUnavailable()
    }

    /**
     * Takes the held adapter when RECENT_WAIT_MS has passed, unless the scan has already ended,
     * for example because the recent adapter was found.
     */
    private val fallbackRunnable = Runnable {
        val candidate = fallback ?: return@Runnable
        if (scanning) found(candidate.first, candidate.second)
    }

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handler.post { onResult(result.device, result.scanRecord?.deviceName) }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            handler.post { results.forEach { onResult(it.device, it.scanRecord?.deviceName) } }
        }

        // Arrives on the scanner's thread, so the flag is reset on the handler, and a fresh scan
        // is posted for RETRY_MS later.
        override fun onScanFailed(errorCode: Int) {
            log("scan failed $errorCode")
            handler.post {
                scanning = false
                handler.postDelayed({ startScan(BleScanReason.Na) }, RETRY_MS)
            }
        }
    }

    /** Starts looking for an adapter; does nothing while a scan runs. */
    @SuppressLint("MissingPermission")
    fun startScan(reason: BleScanReason) {
        handler.post {
            if (scanning) return@post
            log("startScan $reason")
            if (!hasPermissions()) {
                listener.onPermissionsMissing()
                return@post
            }
            val scanner = bluetoothManager.adapter()?.bluetoothLeScanner
            // Bluetooth is off or has no LE scanner: this is reported again on every RETRY_MS
            // check until Bluetooth is on.
            if (bluetoothManager.bluetoothState.value != BluetoothStateValue.On || scanner == null) {
                listener.onBluetoothOff()
                handler.postDelayed({ startScan(reason) }, RETRY_MS)
                return@post
            }
            fallback = null
            scanning = true
            scanStartedAt = System.currentTimeMillis()
            listener.onScanStarted()
            val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            // If startScan throws, the scan is marked stopped and no retry is posted, although
            // onScanStarted has already gone out.
            runCatching { scanner.startScan(null, settings, callback) }.onFailure {
                log("startScan error $it")
                scanning = false
                return@post
            }
            handler.postDelayed(unavailableRunnable, UNAVAILABLE_MS)
        }
    }

    /** The adapter used last is no longer preferred. */
    fun forgetRecentDevice() {
        scanResults.forgetRecent()
    }

    /** Stops the scan and drops its pending retries and results. */
    fun release() {
        handler.post {
            // Clears queued results, retries and timers first, so nothing already posted can
            // restart or finish the scan afterwards.
            handler.removeCallbacksAndMessages(null)
            stopScan()
        }
    }

    @SuppressLint("MissingPermission")
    private fun stopScan() {
        handler.removeCallbacks(unavailableRunnable)
        handler.removeCallbacks(fallbackRunnable)
        if (!scanning) return
        scanning = false
        runCatching { bluetoothManager.adapter()?.bluetoothLeScanner?.stopScan(callback) }
    }

    @SuppressLint("MissingPermission")
    private fun onResult(device: BluetoothDevice?, advertisedName: String?) {
        if (!scanning || device == null) return
        val mac = device.address ?: return
        val name = advertisedName ?: runCatching { device.name }.getOrNull()
        // A device is skipped when neither its name nor an earlier scan marks it as an adapter. A
        // recognised one has its type stored, so a later scan knows it even without a name.
        val type = typeOf(name) ?: scanResults.typeOf(mac) ?: return
        scanResults.save(mac, type)

        val definite = Pref.getDeviceMac()
        if (definite.isNotEmpty()) {
            // MACs are compared on letters and digits only, ignoring case, so "AA:BB:CC:00:11:22"
            // matches "aabbcc001122". Any other adapter is ignored for the whole scan.
            if (definite.filter { it.isLetterOrDigit() }.equals(mac.filter { it.isLetterOrDigit() }, ignoreCase = true)) found(device, type)
            return
        }
        val recent = scanResults.recentMac()
        // Example: the scan starts at t, and another adapter is seen at t+3 s. It is held, and
        // fallbackRunnable is posted 7 s later. If the recent adapter appears first, it is taken
        // and stopScan cancels the fallback.
        if (recent == null || recent.equals(mac, ignoreCase = true) ||
            System.currentTimeMillis() - scanStartedAt >= RECENT_WAIT_MS) {
            found(device, type)
        } else if (fallback == null) {
            fallback = device to type
            handler.postDelayed(fallbackRunnable, RECENT_WAIT_MS - (System.currentTimeMillis() - scanStartedAt))
        }
    }

    private fun found(device: BluetoothDevice, type: AdapterType) {
        // Read before setRecent overwrites the stored MAC.
        val recent = scanResults.recentMac()?.equals(device.address, ignoreCase = true) == true
        stopScan()
        scanResults.setRecent(device.address)
        log("found ${device.address} $type recent=$recent")
        listener.onDeviceFound(AdapterDevice(device, recent), type)
    }

    private fun hasPermissions(): Boolean {
        // Android 12 and later need the two Bluetooth runtime permissions, while older releases
        // need fine location for BLE scans.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    private fun log(message: String) = Logger2.logDevice("BleScanner", message)

    companion object {
        private const val UNAVAILABLE_MS = 5 * 60_000L
        private const val RECENT_WAIT_MS = 10_000L
        private const val RETRY_MS = 10_000L

        /** Adapter kind from an advertised name; null for devices that are no adapter. */
        @JvmStatic
        fun typeOf(name: String?): AdapterType? {
            // The trimmed, upper-cased name is matched by prefix in this order, so " iox-7 " gives
            // IOSiX and any name starting with "BF" counts as BlueFire.
            val n = name?.trim()?.uppercase() ?: return null
            return when {
                n.startsWith("IOSIX") || n.startsWith("IOX") -> AdapterType.IOSiX
                n.startsWith("PT30") || n.startsWith("PT40") || n.startsWith("PACIFIC") -> AdapterType.PacificTrack
                n.startsWith("BLUEFIRE") || n.startsWith("BF") -> AdapterType.BlueFire
                n.startsWith("BLUELINK") || n.startsWith("JBUS") || n.startsWith("WIRELESSLINK") || n.startsWith("WL") -> AdapterType.WirelessLink
                else -> null
            }
        }
    }
}
