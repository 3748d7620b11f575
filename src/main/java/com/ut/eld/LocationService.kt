/*
 * Runs as a lifecycle service that asks the fused provider for high-accuracy fixes every 10
 * seconds. It forwards fixes and availability changes to app.eldLocationManager, tagged with the
 * AndroidDevice source. Updates begin in onCreate and end in onDestroy on the same callback
 * object. Three static flags in the companion keep start() and stop() from repeating themselves.
 * onStartCommand and onDestroy update those flags to match what the service is actually doing.
 */
package com.ut.eld

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.core.content.ContextCompat
import app.location.LocationServiceMonitor
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.ut.eld.shared.AbsLifecycleService
import com.ut.eld.shared.Logger
import kotlin.time.Duration.Companion.seconds

class LocationService : AbsLifecycleService() {

    private val fusedLocationProviderClient: FusedLocationProviderClient by lazy {
        app.fusedLocationProviderClient
    }
    /**
     * It starts as null, so the first availability callback is always forwarded, whatever its
     * value.
     */
    private var locationAvailabilityStatus: Boolean? = null

    override fun log(msg: String) {
        logToFile(msg)
    }

    override fun logToFile(msg: String) {
        super.logToFile("${"[SERVICE]"}: $msg")
    }

    override fun onCreate() {
        super.onCreate()
        startLocationUpdates()
        // The callback might never report that location is missing, so when isGpsOn or
        // hasLocationPermissions is false the loss is announced right away.
        if (isGpsOn.not() || hasLocationPermissions.not()) {
            notifyLocationAvailability(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting all the flags lets a later start() launch the service again. This includes
        // clearing the isStopping that stop() set.
        isStopping = false
        isStarted = false
        isStarting = false
        notifyLocationAvailability(false)
        stopLocationUpdates()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        isStarted = true
        isStarting = false
        isStopping = false
        log("onStartCommand!")
        return super.onStartCommand(intent, flags, startId)
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationAvailability(availability: LocationAvailability) {
            super.onLocationAvailability(availability)
            // Only real changes are forwarded, so repeated callbacks with the same value stay
            // silent.
            if (locationAvailabilityStatus != availability.isLocationAvailable) {
                locationAvailabilityStatus = availability.isLocationAvailable
                notifyLocationAvailability(availability.isLocationAvailable)
                log("onLocationAvailability: ${availability.isLocationAvailable}")
            }
        }
        override fun onLocationResult(result: LocationResult) {
            super.onLocationResult(result)
            // Only the first location in each batch is passed on. An empty batch passes null.
            app.eldLocationManager.onDeviceLocation(result.locations.firstOrNull())
        }
    }

    private fun notifyLocationAvailability(isAvailable: Boolean) {
        app.eldLocationManager.onLocationAvailabilityChanged(isAvailable, LocationServiceMonitor.LocationSource.AndroidDevice)
    }

    private fun startLocationUpdates() {
        log("startLocationUpdates")
        try {
            // Callbacks run on the main looper. If permission is missing, the SecurityException is
            // logged and no updates arrive, although onCreate has already reported unavailability
            // in that case.
            fusedLocationProviderClient.requestLocationUpdates(LOCATION_REQUEST, locationCallback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            log("startLocationUpdates $e")
        }
    }

    private fun stopLocationUpdates() {
        log("stopLocationUpdates")
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
    }

    companion object {

        /**
         * These flags are companion-level, so they outlast service instances and are shared by all
         * callers of start, stop and restart.
         */
        private var isStarted = false
        private var isStarting = false
        private var isStopping = false

        val LOCATION_INTERVAL_SEC = 10.seconds

        /**
         * The interval is 10 000 ms. setWaitForAccurateLocation(true) lets the provider hold back
         * the first update until it has an accurate fix.
         */
        private val LOCATION_REQUEST: LocationRequest = LocationRequest
            .Builder(
                LocationRequest.PRIORITY_HIGH_ACCURACY,
                LOCATION_INTERVAL_SEC.inWholeMilliseconds
            )
            .setWaitForAccurateLocation(true)
            .build()

        fun start(context: Context) {
            // Calls made after a start or while one is still pending do nothing, until
            // onStartCommand sets isStarted or a failed start clears isStarting.
            if (isStarted.not() && isStarting.not()) {
                isStarting = true
                // A failed start is logged and isStarting is reset, so a later start() call can try
                // again.
                try {
                    ContextCompat.startForegroundService(context, getServiceIntent(context))
                } catch (e: Exception) {
                    isStarting = false
                    Logger.logToFileNew("LocationService", "start $e")
                }
            }
        }

        /**
         * stop() clears isStarted before the service is destroyed, so start() goes ahead at once
         * instead of waiting for onDestroy.
         */
        fun restart(context: Context) {
            stop(context)
            start(context)
        }

        fun stop(context: Context) {
            // If stop() is called while a start is pending, before onStartCommand sets isStarted,
            // it does nothing.
            if (isStarted && isStopping.not()) {
                isStopping = true
                isStarted = false
                context.stopService(getServiceIntent(context))
            }
        }

        private fun getServiceIntent(context: Context): Intent {
            return Intent(context, LocationService::class.java)
        }
    }
}
