package com.ut.eld.view.tab.profile.data.model

/**
 * A vehicle of a stored profile. Converters writes a list of them as nested {"id","displayId","vin"}
 * objects.
 */
data class DbProfileVehicle(
    val id: Long,
    val displayId: String,
    val vin: String
)
