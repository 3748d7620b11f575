/*
 * Resolves one device location for the app after checking location permissions and the system
 * location settings. getLocationState checks permissions first, then runs a Play Services settings
 * check. getLocation goes on only when that check gives Ok, then tries sources in turn: the
 * monitor's recent location, a fused last location under one minute old, a current-location wait,
 * and a one-time request. A fix that is found goes to the app-wide monitor, and it is kept only
 * when its accuracy is under 55 meters, with a reverse-geocoded name when asked.
 */
package com.ut.eld

import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY
import com.google.android.gms.tasks.Tasks
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.Loggable
import geocoding.ReverseGeocoder
import app.location.LocationServiceMonitor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class GetLocationUseCaseImpl constructor(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher,
    private val reverseGeoCode: ReverseGeocoder,
    private val locationMonitor: LocationServiceMonitor
) : GetLocationUseCase, Loggable {

    /**
     * Both clients are built lazily on first use, so nothing touches Play Services until a
     * settings check or a location lookup runs.
     */
    private val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    private val locationSettingsClient by lazy { LocationServices.getSettingsClient(context) }
    /**
     * The cast allows null, and every provider check below treats a missing manager as disabled.
     */
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private val isGspProviderEnabled: Boolean get() = isProviderEnabled(LocationManager.GPS_PROVIDER)
    private val isNetworkProviderEnabled: Boolean get() = isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    /**
     * Gives true only when the provider is listed in allProviders and is also enabled; a null
     * manager gives false.
     */
    private fun isProviderEnabled(provider: String): Boolean {
        return locationManager?.let { manager ->
            manager.allProviders.contains(provider)
                    && manager.isProviderEnabled(provider)
        } ?: false
    }

    /**
     * Debug dump that puts the settings-check flags next to the LocationManager provider flags, so
     * the two views can be compared in the log.
     */
    private fun log(states: LocationSettingsStates) {
        log("[STATE]: isGpsPresent -> ${states.isGpsPresent}")
        log("[STATE]: isGpsUsable -> ${states.isGpsUsable}")
        log("[STATE]: isGspProviderEnabled -> $isGspProviderEnabled")
        log("[STATE]: isNetworkLocationPresent -> ${states.isNetworkLocationPresent}")
        log("[STATE]: isNetworkLocationUsable -> ${states.isNetworkLocationUsable}")
        log("[STATE]: isNetworkProviderEnabled -> $isNetworkProviderEnabled")

        log("[STATE]: isLocationPresent -> ${states.isLocationPresent}")
        log("[STATE]: isLocationUsable -> ${states.isLocationUsable}")

        log("[STATE]: isBlePresent -> ${states.isBlePresent}")
        log("[STATE]: isBleUsable -> ${states.isBleUsable}")
    }

    /**
     * Tasks.await blocks the thread, so it runs on the injected dispatcher. runCatching keeps
     * failures from being thrown: a failure gives an exception with a null response, and a success
     * gives a response with a null exception.
     */
    private suspend fun getLocationSettingsResponse(): LocationSettingsResult {
        return withContext(dispatcher) {
            val result = runCatching {
                Tasks.await(locationSettingsClient.checkLocationSettings(locationSettingsRequest))
            }
            log("getLocationSettingsResponse: ${result.getOrNull()}... ${result.exceptionOrNull()}")
            LocationSettingsResult(result.exceptionOrNull(), result.getOrNull())
        }
    }

    override suspend fun getLocation(isReversed: Boolean): EldLocationResult = withContext(dispatcher) {

        val state = getLocationState()

        log("getLocation: start... $state")

        // getBestProvider with enabledOnly true can return null, and GPS is used then; the value
        // is only logged and does not pick a source.
        val bestProvider = locationManager?.let { manager ->
            val criteria = Criteria()
            criteria.accuracy = Criteria.ACCURACY_FINE
            manager.getBestProvider(criteria, true)
        } ?: LocationManager.GPS_PROVIDER

        log("getLocation: best ENABLED provider $bestProvider")

        // When the state is not Ok, it returns ResolutionRequired at once and tries no location
        // source.
        if (state != EldLocationState.Ok) {
            EldLocationResult.ResolutionRequired(state)
        } else {
            val awaitLocation = locationMonitor.getRecentLocation()
            log("getLocation: LLLLLASST -> $awaitLocation")

            // Falls back from the monitored location to a recent last location,
            // then the current location, then a one-time request.
            val location = awaitLocation
                ?: run {
                    log("getLocation: await current")
                    // The last location is used only if it is less than 60000 ms old. For example,
                    // a fix 45 s old is used, while one 90 s old gives null and the next source is
                    // tried. A failing task also gives null.
                    val lastLocation = runCatching { Tasks.await(fusedLocationClient.lastLocation) }.getOrNull()
                    if (lastLocation != null &&
                        DateTimeUtil.utcNow().millis - lastLocation.time < TimeUnit.MINUTES.toMillis(1)
                    ) {
                        log("getLocation: using LAST location")
                        lastLocation
                    } else {
                        null
                    }
                }
            ?: run {
                log("getLocation: awaiting current")
                // Each fallback is wrapped in runCatching, so a timeout or an exception gives null
                // and moves the chain on; if every source fails, location is null.
                runCatching { awaitCurrentLocation(fusedLocationClient, 10000L) }.getOrNull()
            }
            ?: run {
                log("getLocation: awaiting one time request")
                runCatching {
                    oneTimeLocationRequest(
                        fusedLocationClient, locationRequest, 10_000L
                    )
                }.getOrNull()
            }

            EldLocationResult.Success(
                location?.let {

                    // Every fix that is found is reported here, before the accuracy filter, so
                    // inaccurate fixes reach the monitor too.
                    App.getInstance().locationMonitor.onPhoneLocation(it)

                    // The comparison is strict: 54.9 m is kept and 55 m is dropped. A dropped fix
                    // is logged to file and gives Success with a null location.
                    if (it.accuracy < MAX_ACCURACY_METERS) {
                        ELDLocation.CREATE(it)
                    } else {
                        // Reading the satellites extra is guarded; a missing bundle or a failed
                        // read puts null in the log line.
                        val satellites = kotlin.runCatching {
                            it.extras?.getInt("satellites")
                        }.getOrNull()
                        logToFile(
                            "INACCURATE LOCATION: " +
                                    "${it.latitude}, ${it.longitude}.. " +
                                    "${it.accuracy}, " +
                                    "Provider ${it.provider}, " +
                                    "satellites $satellites"
                        )
                        null
                    }
                }?.apply {
                    // apply runs only when an ELDLocation was created; when isReversed is false
                    // the name is set to an empty string.
                    geoCodedName = if (isReversed) reverseGeoCode.getLocationName(location!!) else ""
                }
            )
        }
    }

    /**
     * Checks the state again, then passes getLocation's result through getLocationOrNull and wraps
     * it in a new Success.
     */
    override suspend fun getLocationResult(isReversed: Boolean): EldLocationResult {
        val locationState = getLocationState()

        log("getLocationResult: $locationState")

        return if (locationState is EldLocationState.Ok) {
            getLocation(isReversed).let {
                EldLocationResult.Success(getLocationOrNull(it))
            }
        } else {
            EldLocationResult.ResolutionRequired(locationState)
        }
    }

    override suspend fun getLocationState(): EldLocationState {

        // This work runs on Dispatchers.IO; the settings check inside it then switches to the
        // injected dispatcher.
        return withContext(Dispatchers.IO) {

            log("[LocationState] hasLocationPermissions:" + context.hasLocationPermissions)

            // Lacking permissions with an empty missing list maps to the background-permission
            // state; otherwise it maps to the general permission state.
            if (!context.hasLocationPermissions) {
                if (context.missingLocationPermissions.isEmpty()) {
                    EldLocationState.BackgroundLocationPermissionResolutionRequired
                } else {
                    EldLocationState.PermissionsResolutionRequired
                }
            } else {
                val result = getLocationSettingsResponse()
                log("[LocationState] getLocationState.getLocationSettingsResponse: ${isSuccess(result)}")
                // A failed check carries its exception in LocationResolutionRequired, so the
                // caller has it for resolving the settings.
                if (isSuccess(result)) {
                    result.response?.locationSettingsStates?.let { log(it) }
                    EldLocationState.Ok
                } else {
                    log("[LocationState] getLocationState.getLocationSettingsResponse: ${result.exception}")
                    EldLocationState.LocationResolutionRequired(result.exception)
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    companion object {
        const val MAX_ACCURACY_METERS = 55F

        /**
         * Used only for the settings check: high accuracy at a 4000 ms interval, granularity 0,
         * and no wait for an accurate fix.
         */
        private val locationSettingsRequest =
            LocationSettingsRequest.Builder().addLocationRequest(
                LocationRequest.Builder(PRIORITY_HIGH_ACCURACY, 4000).setGranularity(0)
                    .setWaitForAccurateLocation(false).build()
            ).setAlwaysShow(true).build()

        /**
         * Used by the one-time fallback request; unlike the settings request, it waits for an
         * accurate location.
         */
        private val locationRequest =
            LocationRequest.Builder(PRIORITY_HIGH_ACCURACY, 4_000L)
                .setWaitForAccurateLocation(true).build()

    }
}
