package com.ut.eld

import com.google.android.gms.location.LocationSettingsResponse

/** Result of a location settings check: the response, or the exception it failed with. */
data class LocationSettingsResult(val exception: Throwable?, val response: LocationSettingsResponse?)

fun isSuccess(result: LocationSettingsResult): Boolean = result.exception == null && result.response != null
