package com.ut.eld

import com.ut.eld.api.model.ELDLocation

/**
 * The device's current location for events. [isReversed] = true also fills the location's
 * geocoded name (nearest city).
 */
interface GetLocationUseCase {
    /** A fix (Success with null when none could be had in time), or the resolution the user owes. */
    suspend fun getLocation(isReversed: Boolean): EldLocationResult

    /** Same as [getLocation], checking the permission/settings state first. */
    suspend fun getLocationResult(isReversed: Boolean): EldLocationResult

    suspend fun getLocationState(): EldLocationState
}

/** The location of a Success, else null. */
fun EldLocationResult.getLocationOrNull(): ELDLocation? = (this as? EldLocationResult.Success)?.location

@JvmName("locationOf")
fun getLocationOrNull(result: EldLocationResult): ELDLocation? = result.getLocationOrNull()
