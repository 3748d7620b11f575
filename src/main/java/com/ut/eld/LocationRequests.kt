/*
 * Suspending wrappers around the fused location provider. awaitCurrentLocation asks once for a
 * current fix, and oneTimeLocationRequest subscribes to updates and keeps only the first result.
 * Both bound the wait with withTimeoutOrNull, so a fix that never comes yields null instead of an
 * endless suspension. Both also release the provider request on every exit. Permission is not
 * checked here; the lint warning is suppressed instead.
 */
package com.ut.eld

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/** The foreground location permissions not granted yet (empty when all are). */
val Context.missingLocationPermissions: List<String>
    get() = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }

/** A fresh high-accuracy fix, or null when none came within [timeoutMillis]. */
@SuppressLint("MissingPermission")
suspend fun awaitCurrentLocation(client: FusedLocationProviderClient, timeoutMillis: Long): Location? {
    // The token lets the pending request be cancelled once nobody waits for it.
    val cancellation = CancellationTokenSource()
    return try {
        withTimeoutOrNull(timeoutMillis) {
            // The Task may itself complete with null when the provider has no fix.
            client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancellation.token).await()
        }
    } finally {
        // Runs after success, timeout and cancellation alike.
        cancellation.cancel()
    }
}

/** Subscribes with [request] until the first fix arrives, or null after [timeoutMillis]. */
@SuppressLint("MissingPermission")
suspend fun oneTimeLocationRequest(
    client: FusedLocationProviderClient,
    request: LocationRequest,
    timeoutMillis: Long,
): Location? = withTimeoutOrNull(timeoutMillis) {
    // When the timeout fires, this coroutine is cancelled, which runs the invokeOnCancellation
    // handler below.
    suspendCancellableCoroutine { continuation ->
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Removing the callback on the first result makes the subscription one-shot.
                client.removeLocationUpdates(this)
                // Results can still arrive after cancellation or after an earlier resume; the
                // guard keeps the continuation from being resumed twice. lastLocation may be null.
                if (continuation.isActive) continuation.resume(result.lastLocation)
            }
        }
        // Results are delivered on the main looper, whatever dispatcher the caller runs on.
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
        continuation.invokeOnCancellation { client.removeLocationUpdates(callback) }
    }
}
