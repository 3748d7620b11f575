/*
 * Tracks where the latest position fix came from, either an ELD adapter or the phone, and reacts
 * when fixes stop arriving. Fixes from onEldAdapterLocation and onDeviceLocation pass through
 * handleLocation on the main dispatcher, which stores the fix, cancels any absence monitor and
 * re-arms a main-looper timer. If that timer fires before a newer fix arrives, restartRunnable
 * either starts LocationService again or launches a coroutine that records a gap range through
 * SessionTimeTracker and extends its end every timeout while the session stays active. The fields
 * source, lastLocation, monitorJob and restartRequested are shared between the main thread and the
 * monitor thread.
 */
package app.location

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ut.eld.LocationService
import com.ut.eld.hasLocationPermissions
import com.ut.eld.isGpsOn
import com.ut.eld.view.Loggable
import app.location.tracking.SessionTimeTracker
import sessiondata.SessionDataUseCase
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class LocationServiceMonitor(
    private val context: Context,
    private val locationStateRepository: SessionTimeTracker,
    private val sessionDataUseCase: SessionDataUseCase
) : Loggable {
    enum class LocationSource {
        EldAdapter,
        AndroidDevice
    }

    private val lifecycleOwner = ProcessLifecycleOwner.get()
    private val scope = lifecycleOwner.lifecycleScope
    private val monitorDispatcher by lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
    private val locationDispatcher by lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    private var source: LocationSource = LocationSource.AndroidDevice
    private var lastLocation: Location? = null
    private var monitorJob: Job? = null
    /**
     * Limits LocationService.restart to one call per monitor run; monitorLocationAbsence clears it
     * when a new run starts.
     */
    private var restartRequested = false

    /**
     * Runs on the main looper once a full timeout passes with no accepted fix. The adapter branch
     * starts the service and re-arms itself, so it retries every timeout for as long as fixes stay
     * absent.
     */
    private val restartRunnable = Runnable {
        if (source == LocationSource.EldAdapter && context.isGpsOn && context.hasLocationPermissions) {
            log("START LOCATION SERVICE! isGpsOn: ${context.isGpsOn}, hasLocationPermissions: ${context.hasLocationPermissions}")
            LocationService.start(context)
            scheduleRestartCheck()
        } else {
            monitorLocationAbsence()
        }
    }
    private val handler = Handler(Looper.getMainLooper())

    /**
     * lastLogTime limits fix logging to once per 30 s; lastChangeTime is set for every non-null
     * fix and is read by the status loop in init.
     */
    private var lastLogTime = System.currentTimeMillis()
    private var lastChangeTime = System.currentTimeMillis()

    companion object {
        // Twice the service's fix interval; if that interval were 10 s, the timeout would be 20000
        // ms.
        private val monitorTimeoutMs = LocationService.LOCATION_INTERVAL_SEC.inWholeMilliseconds * 2
    }

    private fun monitorLocationAbsence() {
        // Keeps at most one monitor coroutine running.
        if (monitorJob?.isActive == true) {
            log("monitorLocationAbsence: the monitor is active")
            return
        }

        restartRequested = false
        monitorJob = scope.launch(monitorDispatcher) {
            var startTime: DateTime? = null

            while (isActive && isSessionActive()) {
                if (startTime == null) {
                    // The range is backdated by half the timeout, so with 20000 ms it starts 10 s
                    // before now. If saveRange fails, startTime goes back to null and the save is
                    // retried after the next delay.
                    startTime = getNowUtc().minusMillis((monitorTimeoutMs / 2).toInt())
                    val result = locationStateRepository.saveRange(startTime, getNowUtc())
                    if (result) {
                        log("monitorLocationAbsence: WRITE EVENT! $startTime")
                    } else {
                        log("monitorLocationAbsence: failed to write an event")
                        startTime = null
                    }
                }
                // When cancelMonitor runs, the coroutine is cancelled at this delay, so the range
                // end is not updated one last time.
                delay(monitorTimeoutMs)
                if (startTime != null) {
                    locationStateRepository.updateRangeEnd(
                        startTime,
                        getNowUtc()
                    )
                    log("monitorLocationAbsence: update end time $source")
                    // A restart is only tried after at least one full timeout with no fix.
                    restartLocationServiceIfNeeded()
                }
            }
            log("monitorLocationAbsence: Job exit")
        }
    }

    private fun handleLocation(
        location: Location?,
        source: LocationSource
    ) {
        // A null fix changes nothing, not even lastChangeTime.
        if (location == null) return

        lastChangeTime = System.currentTimeMillis()

        // State changes happen on the main thread, so they are ordered with restartRunnable, which
        // runs there too.
        scope.launch(Dispatchers.Main) {
            if (System.currentTimeMillis() - lastLogTime >= 30000) {
                lastLogTime = System.currentTimeMillis()
                logToFile("onLocationChanged: Source: $source Coordinates: ${location.formatCoordinates()} Acc: ${location.accuracy}")
            }

            /// Device locations are only accepted when they are accurate enough.
            if (source == LocationSource.AndroidDevice && location.accuracy <= 55F) {
                this@LocationServiceMonitor.source = source
                lastLocation = location
                cancelMonitor()
                scheduleRestartCheck()
            }

             /// Always set the source to the adapter if it’s being used.
            if (source == LocationSource.EldAdapter) {
                this@LocationServiceMonitor.source = source
                lastLocation = location
                cancelMonitor()
                scheduleRestartCheck()
            }
        }
    }

    /**
     * Clears any pending check first, so only one is queued. Nothing is posted once the session
     * ends.
     */
    private fun scheduleRestartCheck() {
        removeRestartCallbacks()
        if (isSessionActive()) {
            handler.postDelayed(restartRunnable, monitorTimeoutMs)
        }
    }

    private fun cancelMonitor() {
        if (monitorJob?.isActive == true) {
            monitorJob?.cancel()
            log("cancelMonitor")
        }
    }

    private fun restartLocationServiceIfNeeded() {
        if (context.isGpsOn && context.hasLocationPermissions && !restartRequested) {
            log("checkCanRestartLocationService: attempting to restart LocationService")
            restartRequested = true
            LocationService.restart(context)
        }
    }

    private fun Location?.formatCoordinates(): String {
        var value = ""
        // Returns an empty string for a null location or for coordinates 0,0.
        if (this != null && (latitude != 0.0 || longitude != 0.0)) {
            value = "$latitude, $longitude"
        }
        return value
    }

    private fun getNowUtc(): DateTime {
        return DateTime.now(DateTimeZone.UTC)
    }

    private fun isSessionActive() = sessionDataUseCase.isSessionActive()

    private fun removeRestartCallbacks() {
        // Removes every callback and message pending on this handler, not only restartRunnable.
        handler.removeCallbacksAndMessages(null)
        handler.removeCallbacks(restartRunnable)
    }

    init {
        // A status loop that lasts as long as the process lifecycle scope. It logs every 30 s, but
        // only while a session is active.
        scope.launch(locationDispatcher) {
            while (true) {
                if (isSessionActive()) {
                    val msSinceChanged = System.currentTimeMillis() - lastChangeTime
                    val location = lastLocation
                    logToFile("[SOURCE]: $source, last change $msSinceChanged ms ago, $location. GPS ON ${context.isGpsOn}, PERMISSIONS ${context.hasLocationPermissions}")
                }
                delay(30 * 1000)
            }
        }
    }

    fun getRecentLocation(): Location? {
        val location = lastLocation
        /// If the last location is older than the specified time period,
        ///  consider the location outdated and return null.
        if (location != null && (System.currentTimeMillis() - location.time) >= monitorTimeoutMs) {
            return null
        }
        return location
    }

    fun onEldAdapterLocation(lat: Double, lon: Double, accuracy: Double?) {
        // The phone's service is stopped while the adapter supplies positions. A missing accuracy
        // becomes 0, so these fixes never fail an accuracy check.
        LocationService.stop(context)
        val location = Location("EldAdapter").apply {
            latitude = lat
            longitude = lon
            this.accuracy = (accuracy ?: 0.0).toFloat()
            time = System.currentTimeMillis()
        }
        handleLocation(location, LocationSource.EldAdapter)
    }

    fun onDeviceLocation(location: Location?) {
        handleLocation(location, LocationSource.AndroidDevice)
    }

    /**
     * Only a loss of availability is acted on. A lost adapter starts the phone's service at once,
     * while a lost device source only re-arms the timer.
     */
    fun onLocationAvailabilityChanged(isAvailable: Boolean, source: LocationSource) {
        scope.launch(Dispatchers.Main) {
            if (!isAvailable) {
                log("onLocationAvailabilityChanged: no location from the $source")
                if (source == LocationSource.EldAdapter) {
                    LocationService.start(context)
                } else {
                    scheduleRestartCheck()
                }
            }
        }
    }

    /**
     * Cancels the monitor and any pending checks. The status loop in init keeps running.
     */
    fun stop() {
        log("stop!")
        cancelMonitor()
        removeRestartCallbacks()
    }

    override fun log(msg: String) {
        super.log("[ELD_LOCATION]: $msg")
    }
}
