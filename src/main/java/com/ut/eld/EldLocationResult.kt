package com.ut.eld

import com.ut.eld.api.model.ELDLocation

/** Outcome of a location request. */
sealed class EldLocationResult {
    /** [location] is null when no fix accurate enough came in time. */
    data class Success(val location: ELDLocation?) : EldLocationResult()

    /** No fix was requested: permissions or location settings need the user first. */
    data class ResolutionRequired(val state: EldLocationState) : EldLocationResult()
}
