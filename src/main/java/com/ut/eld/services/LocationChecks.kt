/*
 * Answers two yes/no checks: whether the GPS provider is enabled, and whether one named permission
 * is granted to the app.
 */
package com.ut.eld.services

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat

/** What location tracking needs before it starts: GPS on and the permission granted. */
object LocationChecks {

    fun isGpsEnabled(context: Context): Boolean {
        // A missing service, or one that is not a LocationManager, counts as GPS off.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return try {
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            // Any exception from the provider check also reads as GPS off, so callers never get
            // one.
            false
        }
    }

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
