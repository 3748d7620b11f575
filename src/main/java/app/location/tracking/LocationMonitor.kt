/*
 * Watches the phone and adapter location streams for jumps. Each new point is compared with the
 * previous point from the same source, and a move of 1000 metres or more writes both points to the
 * log file. The work runs on the IO dispatcher in the process lifecycle scope, and a mutex
 * serialises access to the two stored previous points. Points that arrive while a comparison holds
 * the lock are dropped, not queued, so the stored previous point can lag behind the stream.
 */
package app.location.tracking

import android.location.Location
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ut.eld.view.Loggable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Класс для контроля правильности определения местоположения
 * */
class LocationMonitor : Loggable {
    private val scope = ProcessLifecycleOwner.get().lifecycleScope

    private var mobileLocation: Location? = null
    private var adapterLocation: Location? = null

    private val lock = Mutex()

    /**
     * Returns the satellites extra. It returns -1 when that extra is absent or is itself -1, and
     * -2 when the location has no extras bundle at all; logLocationDetails maps these codes to
     * text.
     */
    private fun getSatelliteCount(location: Location) = location.extras
        ?.getInt("satellites", -1)
        ?.takeIf { it != -1 }
        ?: run {
            if (location.extras == null) -2 else -1
        }

    private fun logLocationDetails(location: Location, isMobile: Boolean) {
        if (isMobile) {
            val satellites = getSatelliteCount(location)
            logToFile("[MOBILE_DEVICE]: provider: ${location.provider}")
            logToFile("[MOBILE_DEVICE]: lat: ${location.latitude}, lng: ${location.longitude}")
            logToFile("[MOBILE_DEVICE]: acc: ${if (location.hasAccuracy()) "${location.accuracy}" else "NO ACCURACY"}")
            logToFile("[MOBILE_DEVICE]: sat: ${
                when (satellites) {
                    -2 -> "NO SATELLITES DATA"
                    -1 -> "NO SATELLITES"
                    else -> "SATELLITES: $satellites"
                }
            }")
            location.extras?.keySet()?.forEach { key ->
                logToFile("[MOBILE_DEVICE]: EXT: $key -> ${location.extras?.get(key)}")
            }
        } else {
            logToFile("[ELD_ADAPTER]: lat: ${location.latitude}, lng: ${location.longitude}")
        }
        logToFile("------------")
    }

    private fun processLocation(location: Location?, isMobile: Boolean) {
        // While a comparison is in progress, this point is skipped: it is neither compared nor
        // kept as the next previous point.
        if (lock.isLocked) return

        scope.launch(Dispatchers.IO) {
            lock.withLock {
                // сравниваем с предыдущей точкой того же источника
                val previous = if (isMobile) mobileLocation else adapterLocation

                if (location != null
                    && previous != null
                ) {
                    val distance = location.distanceTo(previous)
                    if (distance >= 1_000) {
                        logLocationDetails(location, isMobile)
                        logLocationDetails(previous, isMobile)
                        logToFile("DISTANCE: $distance meters! Looks like Coordinate is incorrect!")
                    }
                }
                // A null location also clears the stored previous point, so the next point from
                // that source is not compared.
                if (isMobile) {
                    mobileLocation = location
                } else {
                    adapterLocation = location
                }
            }
        }
    }


    fun onCoordinates(lat: Double, lng: Double) {
        // A zero coordinate means the adapter has no fix; such points are ignored.
        if (lat != 0.0 && lng != 0.0) {
            val adapter = Location("").apply {
                latitude = lat
                longitude = lng
            }
            processLocation(adapter, false)
        }
    }

    fun onPhoneLocation(location: Location?) {
        processLocation(location, true)
    }

    override fun log(msg: String) {
        super.log("[LOCATION_MONITOR]: $msg")
    }

    override fun logToFile(msg: String) {
        super.logToFile("[LOCATION_MONITOR]: $msg")
    }

    companion object
}
