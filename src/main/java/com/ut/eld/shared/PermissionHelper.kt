package com.ut.eld.shared

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import java.util.concurrent.atomic.AtomicInteger

class PermissionHelper {

    companion object {

        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        private val requestCounter = AtomicInteger()

        /**
         * True when the app may read the precise location.
         */
        @JvmStatic
        fun hasPermissions(context: Context): Boolean =
            isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)

        /**
         * True when the device's location service is switched on.
         */
        @JvmStatic
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return false
            return LocationManagerCompat.isLocationEnabled(locationManager)
        }

        /**
         * Runs [action] at once when the location permissions are granted; otherwise asks for them
         * and runs it once the user grants the precise location. A refusal runs nothing.
         */
        @JvmStatic
        fun doWithPermissions(activity: ComponentActivity, action: () -> Unit) {
            if (hasPermissions(activity)) {
                action.invoke()
                return
            }
            requestPermissions(activity, LOCATION_PERMISSIONS) { granted ->
                if (granted[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                    action.invoke()
                }
            }
        }

        /**
         * Asks for write access to shared storage where the platform still requires it
         * (before Android 10) and it is not granted yet.
         */
        @JvmStatic
        fun askStoragePermission(activity: ComponentActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return
            val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (!isGranted(activity, permission)) {
                requestPermissions(activity, arrayOf(permission)) { }
            }
        }

        private fun isGranted(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        /**
         * Registered without a lifecycle so it can be asked at any time; unregistered once answered.
         */
        private fun requestPermissions(
            activity: ComponentActivity,
            permissions: Array<String>,
            onResult: (Map<String, Boolean>) -> Unit
        ) {
            var launcher: ActivityResultLauncher<Array<String>>? = null
            launcher = activity.activityResultRegistry.register(
                "permission_helper_${requestCounter.incrementAndGet()}",
                ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher?.unregister()
                onResult(result)
            }
            launcher.launch(permissions)
        }
    }
}
