/*
 * Turns an engine event's comma-separated coordinates into a fused-provider location named by its
 * text location. Anything but exactly two numeric parts yields null; for example "1.5,2" works,
 * while "1.5" or "a,2" does not.
 */
package app.engine.event

import com.ut.eld.api.model.ELDLocation

fun EngineEntity.toEldLocation(): ELDLocation? {
    val coordinates = this.coordinates.split(",").map { it.toDoubleOrNull() }
    if (coordinates.size != 2) {
        return null
    }
    val latitude = coordinates.first()
    val longitude = coordinates.last()

    return if (latitude != null && longitude != null) {
        ELDLocation.CREATE(
            latitude,
            longitude,
            ELDLocation.EldLocationProvider.Fused
        ).apply {
            geoCodedName = textLocation
        }
    } else {
        null
    }
}
