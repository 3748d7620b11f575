package com.ut.eld

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ContentProvider
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.iosix.eldblelib.EldDataRecord
import com.iosix.eldblelib.EldDeviceFeed
import com.ut.eld.data.repository.FCMTokenRepo
import com.ut.eld.data.repository.ItemsToClaimRepository
import com.ut.eld.data.repository.MacRepo
import com.ut.eld.data.repository.VinRepo
import com.ut.eld.gpstab.service.TrackerService
import com.ut.eld.services.SyncService
import com.ut.eld.shared.Pref
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.splash.view.SplashActivity
import com.ut.eld.view.tab.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Runs the app as Android would from its launcher under Robolectric: each activity the app starts
 * is created, and what the current screen shows is printed as text and saved as a PNG in
 * target/start. The caller types into the screens through [current].
 */
class StartRun(private val out: File = File("target/start")) {

    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private var resumed: ActivityController<out Activity>? = null
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0
    val screens = mutableListOf<String>()
    val current: Activity get() = controllers.last { !it.get().isFinishing }.get()

    companion object {
        /** Bluetooth on, and [name]'s adapter at [mac] in reach: the phone's scanner sees it by its name. */
        fun adapterInReach(mac: String, name: String) {
            val bluetooth = bluetoothOn()
            val device = bluetooth.getRemoteDevice(mac)
            shadowOf(device).setName(name)
            val result = ScanResult(device, null, -60, 0L)
            val scanner = shadowOf(bluetooth.bluetoothLeScanner)
            scanner.addScanResult(result)
            // a running scan reports it, as the BLE stack does when a device comes in reach
            scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        }

        fun bluetoothOn(): BluetoothAdapter = (RuntimeEnvironment.getApplication() as App).getEldBluetoothManager().adapter()!!
            .also {
                val wasOn = it.state == BluetoothAdapter.STATE_ON
                shadowOf(it).setState(BluetoothAdapter.STATE_ON); shadowOf(it).setEnabled(true)
                // The adapter outlives a test: one that an earlier test turned off comes on as on a
                // phone, with the state's broadcast.
                if (!wasOn) RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
            }

        /**
         * What a real device has and Robolectric's does not: granted permissions, automatic time,
         * location on, GPS fixes, and the manifest's content providers created as the app starts
         * (androidx.startup's sets up WorkManager).
         */
        fun readyDevice() {
            val app = RuntimeEnvironment.getApplication()
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
            }
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
            Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
            gpsSignal = true
            gpsFix()
            // A new process: an earlier test's GPS tracker does not run in it, nor a sync or save
            // whose thread ended with that test's database.
            TrackerService.running = false
            listOf(SyncService::class.java to "isSyncRunning", MacRepo::class.java to "isWorking", FCMTokenRepo::class.java to "isWorking",
                VinRepo::class.java to "isWorking", ItemsToClaimRepository::class.java to "isLoading")
                .forEach { (type, flag) -> type.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(null, false) }
        }

        /** Whether the phone's GPS sees the sky: while it does, [follow] has it give a fix of its last position once a second. */
        var gpsSignal = true
        private var lastFix: Pair<Application, Location>? = null

        /** The phone's GPS provider gets a fix at this position, with the satellites' time: now. */
        fun gpsFix(latitude: Double = 41.8781, longitude: Double = -87.6298) = Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis(); it.accuracy = 5f
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            lastFix = RuntimeEnvironment.getApplication() to it
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(it)
        }
    }

    fun launch(activity: Class<out Activity>): StartRun {
        open(Robolectric.buildActivity(activity).setup())
        return follow(180_000) { current.javaClass != activity }
    }

    /** Runs the main looper until the app starts another activity or [timeoutMs] passes. */
    fun follow(timeoutMs: Long = 0, until: () -> Boolean = { false }): StartRun {
        val end = System.currentTimeMillis() + timeoutMs
        var last = System.currentTimeMillis()
        do {
            idle()
            lastFix?.takeIf { (app, fix) -> gpsSignal && app === RuntimeEnvironment.getApplication() &&
                SystemClock.elapsedRealtimeNanos() - fix.elapsedRealtimeNanos >= 1_000_000_000 }
                ?.let { (_, fix) -> gpsFix(fix.latitude, fix.longitude) }
            // What was started since, in the order it was started (the shadow hands out the latest first).
            val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
            if (started.isNotEmpty()) {
                started.asReversed().forEach { next ->
                    open(Robolectric.buildActivity(Class.forName(next.component!!.className)
                        .asSubclass(Activity::class.java), next).setup())
                }
                continue
            }
            // Services the app stops are destroyed; those it starts are created and handed their
            // start command, as Android does.
            val stopped = shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService
            if (stopped != null) {
                services.remove(stopped.component!!.className)?.destroy()
                continue
            }
            val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
            if (service != null) {
                val name = service.component!!.className
                val running = services.getOrPut(name) {
                    Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), service).create()
                }
                running.withIntent(service).startCommand(0, ++startId)
                continue
            }
            // A screen that finished uncovers the one below it, which Android resumes.
            controllers.lastOrNull { !it.get().isFinishing }?.takeIf { it !== resumed }?.let { resumed = it.resume() }
            if (until()) break
            if (timeoutMs > 0) {
                // Real time passes for the app's background work and for its delayed main-thread work:
                // the main looper's clock keeps up with it on a slow machine too, half a second a step at most.
                Thread.sleep(50)
                val now = System.currentTimeMillis()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now - last).coerceIn(50, 500)))
                last = now
            }
        } while (System.currentTimeMillis() < end)
        idle()
        return this
    }

    /** As [follow], while [send] is called once a second (a device's stream: GPS fixes, adapter records). */
    fun stream(send: () -> Unit, until: () -> Boolean): StartRun {
        var next = 0L
        return follow(180_000) {
            if (SystemClock.uptimeMillis() >= next) send().also { next = SystemClock.uptimeMillis() + 1_000 }
            until()
        }
    }

    /**
     * Destroys the services the app started, as Android does when they are stopped. DevicesService
     * writes its stop off the main thread: that is let finish, before the test's database closes.
     */
    fun stopServices() {
        services.values.forEach { it.destroy() }
        FutureTask {}.also { AppExecutors.diskIO().execute(it) }.get(10, TimeUnit.SECONDS)
    }

    /** The app's task ends: its screens are destroyed, newest first, and its services stopped. */
    fun end() {
        controllers.asReversed().forEach { it.close() }
        stopServices()
    }

    /**
     * Splash -> Login ([user], jsmith unless given) -> Confirm vehicle (which starts DevicesService)
     * -> Main. The vehicle is picked once the app has checked the server's database, at its first
     * minute's ping; before that it is confirmed to the server only later.
     */
    fun toMainWithVehicle(user: String = "jsmith", password: String = "Haul2024!"): StartRun {
        launch(SplashActivity::class.java)
        type(R.id.autocompleteUsrName, user)
        type(R.id.tedtUsrPass, password)
        click(R.id.btnConfirm)
        follow(90_000) { current !is LoginActivity }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        follow(90_000) { Pref.isDatabaseAvailable() }
        pullUntilListed(R.id.list, R.id.swipeRefreshLayout)
        clickFirstItem(R.id.list)
        return follow(90_000) { current is MainActivity }
    }

    /** Presses back on the current screen; a screen that finishes is paused, stopped and destroyed, as on a device. */
    fun back(): StartRun {
        current.onBackPressed()
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        return follow()
    }

    /** The current screen is recreated with its saved state, as on a rotation. */
    fun recreate(): StartRun {
        controllers.last { !it.get().isFinishing }.recreate()
        return follow()
    }

    /** Hands the result of the screen that finished last to the one that started it for a result, as Android does. */
    fun deliverResult(): StartRun {
        val finished = controllers.last { it.get().isFinishing }.get()
        shadowOf(current).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        idle()
        return this
    }

    /** The IOSiX adapter streams live data records (a real one sends one a second) until [until] holds. */
    fun stream(record: EldDataRecord, until: () -> Boolean) = stream({ EldDeviceFeed.data(record) }, until)

    fun <T : View> view(id: Int): T = current.findViewById(id)

    /** The visible view that shows [text], in a showing dialog or else on the current screen. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> viewWithText(text: String): T {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        return (dialog?.let { find(it, text) } ?: find(current.window.decorView, text) ?: error("nothing shows \"$text\"")) as T
    }

    /** The row of the list [listId] that shows [text] (the screen laid out first), null when none does. */
    fun row(listId: Int, text: String): View? = layOut().view<RecyclerView>(listId).let { list ->
        (0 until list.childCount).map(list::getChildAt).firstOrNull { find(it, text) != null }
    }

    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Lays the current screen out in a 1080 x 4000 window, so that its lists show all their rows. */
    fun layOut(): StartRun {
        current.window.decorView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }
        return this
    }

    /** Picks [date] in the date picker that clicking [id] opens. */
    fun pickDate(id: Int, date: org.joda.time.DateTime) {
        click(id)
        (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).apply {
            updateDate(date.year, date.monthOfYear - 1, date.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun clickFirstItem(listId: Int) {
        val list = view<RecyclerView>(listId)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        idle()
        confirmDialog()
    }

    /** Pulls [swipeId] to refresh, as the driver does, until [until] holds (at most 50 pulls, 3 s apart). */
    fun pullToRefresh(swipeId: Int, until: () -> Boolean): StartRun {
        repeat(50) {
            if (!until()) {
                SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                    .get(view<SwipeRefreshLayout>(swipeId)).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
                follow(3_000, until)
            }
        }
        return this
    }

    fun pullUntilListed(listId: Int, swipeId: Int) = pullToRefresh(swipeId) { (view<RecyclerView>(listId).adapter?.itemCount ?: 0) > 0 }

    /** Answers a showing confirmation dialog with its positive button. */
    fun confirmDialog() {
        when (val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    /** Prints the texts of the visible views (and of a showing dialog or toast); saves a PNG. */
    fun show(): String {
        val name = current.javaClass.simpleName
        val texts = mutableListOf<String>()
        collect(current.window.decorView, texts)
        (ShadowDialog.getLatestDialog())?.takeIf { it.isShowing }?.window?.decorView?.let { collect(it, texts) }
        ShadowToast.getTextOfLatestToast()?.let { texts += "toast: $it" }
        val text = "== $name\n" + texts.joinToString("\n") { "  $it" }
        println(text)
        out.mkdirs()
        val root = current.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "${screens.size}-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return text
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val t = view.text?.toString().orEmpty().ifEmpty { view.hint?.let { "[$it]" }.orEmpty() }
            val error = (view as? EditText)?.error?.let { " (error: $it)" }.orEmpty()
            if (t.isNotBlank()) texts += t + error
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
        if (view is com.google.android.material.textfield.TextInputLayout) view.error?.let { texts += "error: $it" }
    }

    private fun open(controller: ActivityController<out Activity>) {
        // The screen it covers is paused, as Android does.
        resumed?.takeIf { !it.get().isFinishing }?.pause()
        resumed = controller
        controllers += controller
        screens += controller.get().javaClass.simpleName
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
