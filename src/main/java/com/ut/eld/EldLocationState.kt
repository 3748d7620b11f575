package com.ut.eld

/** Whether a location can be requested now, or what the user must resolve first. */
sealed class EldLocationState {
    object Ok : EldLocationState()
    object PermissionsResolutionRequired : EldLocationState()
    object BackgroundLocationPermissionResolutionRequired : EldLocationState()

    /** The location settings check failed; [exception] is its error (a ResolvableApiException when resolvable). */
    data class LocationResolutionRequired(val exception: Throwable?) : EldLocationState()
}
