/*
 * Hands a single location update to a suspended coroutine by resuming its continuation. The update
 * is dropped if that coroutine has already been cancelled.
 */
package com.ut.eld

import android.location.Location
import android.util.Log
import androidx.core.location.LocationListenerCompat
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SingleUpdateLocationListener(
    private val continuation: CancellableContinuation<Location>,
) : LocationListenerCompat {
    override fun onLocationChanged(location: Location) {
        if (continuation.isCancelled.not()) {
            Log.d("LOCATION_AWAIT", "single update done $location")
            continuation.resume(location)
        }
    }
}
