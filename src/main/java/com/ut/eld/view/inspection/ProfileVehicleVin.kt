/*
 * Maps a profile vehicle to its VIN and can be passed as a (ProfileVehicle) -> CharSequence
 * function.
 */
package com.ut.eld.view.inspection

import com.ut.eld.view.tab.profile.data.model.ProfileVehicle

internal object ProfileVehicleVin : (ProfileVehicle) -> CharSequence {

    override operator fun invoke(it: ProfileVehicle) = it.vin
}
