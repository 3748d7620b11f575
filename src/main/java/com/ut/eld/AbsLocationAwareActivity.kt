/*
 * Gets a single device location for the screen that asked for it, or asks Google Play services to
 * turn location on first. A fragment registers itself in locationListenerFragment, and getLocation
 * then shows progress, runs a LocationFetchTask and reports the result to that fragment and to an
 * optional callback. When location is off, enableLocation checks the location settings and shows
 * the system resolution dialog or a no-GPS alert. The settings callback sets isEnablingLocation so
 * that the next onResume retries once. onDestroy cancels the task that is still running and hides
 * the dialogs.
 */
package com.ut.eld

import android.Manifest
import android.content.DialogInterface
import android.content.IntentSender
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.AbsActivityKt
import com.ut.eld.shared.PermissionHelper
import com.ut.eld.threading.BackgroundTask
import com.ut.eld.threading.LocationFetchTask
import com.ut.eld.view.inspection.InspectionModuleFragment
import vitaliy.gerasymchuk.base.shared.DialogUtil

abstract class AbsLocationAwareActivity : AbsActivityKt() {
    /**
     * Set and cleared by LocationListenerFragment; while it is non-null, getLocation toggles the
     * progress dialog and forwards results to it.
     */
    var locationListenerFragment: LocationListenerFragment? = null
    private var isAppOpenedSettings: Boolean = false
    /**
     * Kept only so onDestroy can cancel a fetch that is still pending.
     */
    private var locationThread: LocationFetchTask<*>? = null
    private var isEnablingLocation = false

    private val isLocationEnabled: Boolean
        get() {
            try {
                if (Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF) {
                    return true
                }
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return false
        }

    open fun enableLocation() {
        // The shared client is connected if needed, but the settings check below is issued
        // straight away without waiting for the connection.
        val googleApiClient = App.getInstance().googleApiClient

        if (!googleApiClient.isConnected) {
            googleApiClient.connect()
        } else {
            log("enableLocation :: GoogleApiClient already connected")
        }
        // This request is only used for the settings check: high accuracy, a 5000 ms interval, a
        // 2000 ms fastest interval and a single update; setAlwaysShow(true) asks Play services to
        // show the enable dialog.
        val mLocationRequest = LocationRequest.create()
            .apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = 5000L
                fastestInterval = 2000L
                numUpdates = 1
            }
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest)
            .setAlwaysShow(true)

        val result = LocationServices.SettingsApi
            .checkLocationSettings(googleApiClient, builder.build())

        // Every settings result sets isEnablingLocation, including SUCCESS. The next onResume then
        // retries getLocation once if location is on.
        result.setResultCallback { result ->
            isEnablingLocation = true
            val status = result.status
            when (status.statusCode) {
                // Only RESOLUTION_REQUIRED acts here. A null settings state counts as no GPS,
                // because null != true, so the no-hardware alert is shown and both its buttons
                // call onNoGpsHardware.
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {

                    if (result.locationSettingsStates?.isGpsPresent != true) {
                        DialogUtil.showAlertDialog(this@AbsLocationAwareActivity, R.string.settings_no_gps_hardware,
                            DialogInterface.OnClickListener { _, i -> onNoGpsHardware() },
                            DialogInterface.OnClickListener { _, i -> onNoGpsHardware() })
                    } else {
                        // Show the dialog by calling startResolutionForResult()
                        status.startResolutionForResult(this@AbsLocationAwareActivity, RC_LOCATION_SETTINGS)
                    }
                } catch (e: IntentSender.SendIntentException) {
                }

            }
        }
    }

    /**
     * Method to override for no GPS hardware action
     */
    protected open fun onNoGpsHardware() {}

    /**
     * Same as getLocation(false).
     */
    fun getLocation() {
        getLocation(false)
    }

    fun getLocation(geocoded: Boolean) {
        // Geocoded fetch with a no-op callback.
        getLocation(geocoded) { }
    }

    /**
     * If location is on, the fetch runs inside doWithPermissions. Progress shows only when a
     * listener is registered and it is not an InspectionModuleFragment. If location is off,
     * progress is hidden, enableLocation runs, and function is not called on that path.
     */
    fun getLocation(geocoded: Boolean, function: (ELDLocation?) -> Unit) {
        if (PermissionHelper.isLocationEnabled(this)) {
            PermissionHelper.doWithPermissions(this) {
                if (locationListenerFragment != null && locationListenerFragment !is InspectionModuleFragment) {
                    setIsProgressDialogVisible(true)
                }
                locationListenerFragment?.onStartedFetchingLocation()
                locationThread = LocationFetchTask(geocoded,
                    { location, _ ->
                        location
                    },
                    object : BackgroundTask.Callback<ELDLocation> {
                        override fun onPostExecute(l: ELDLocation?) {
                            // A result that arrives after the activity is destroyed is dropped, so
                            // neither the listener nor function is called.
                            if (isDestroyed) {
                                return
                            }
                            // Progress is hidden whenever a listener exists, including the
                            // inspection fragment for which it was never shown.
                            if (locationListenerFragment != null) {
                                setIsProgressDialogVisible(false)
                            }

                            // The listener is notified before function, and both may receive null.
                            locationListenerFragment?.onLocation(l)
                            function(l)
                        }
                    })
            }
        } else {
            setIsProgressDialogVisible(false)
            enableLocation()
        }
    }

    /**
     * Open so that subclasses can change the permission check used in onResume.
     */
    protected open fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun onResume() {
        super.onResume()
        if (isEnablingLocation) {
            // The flag is cleared before the check, so each settings round gives at most one
            // automatic retry.
            isEnablingLocation = false
            if (PermissionHelper.isLocationEnabled(this)) {
                getLocation()
            }
        } else if (isAppOpenedSettings) {
            isAppOpenedSettings = false
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                onLocationDisabled()
            }
        }
    }

    protected open fun onLocationDisabled() {}

    override fun onDestroy() {
        super.onDestroy()
        setIsProgressDialogVisible(false)
        // Stops a fetch that is still running so its callback does not outlive the activity.
        locationThread?.cancel()
        DialogUtil.hideDialogs()
    }

    companion object {
        private const val RC_LOCATION_SETTINGS = 1000
    }
}
