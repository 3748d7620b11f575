package com.ut.eld.api.model

import android.location.Location
import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * A position fix as the app keeps it: coordinates, when (UTC epoch milliseconds), from which
 * source and, once reverse geocoded, the place name.
 */
@RealmClass
open class ELDLocation : RealmModel {

    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var time: Long = 0L
    var accuracy: Float = 0f
    var speed: Float = 0f
    var provider: String = ""
    var geoCodedName: String = ""

    /** "lat, lng" as the server takes coordinates. */
    val eldFormattedCoordinates: String
        get() = "$latitude, $longitude"

    /** Whether the fix came from a device (GPS, fused or the ELD adapter), not typed in. */
    val isAutomatic: Boolean
        get() = provider != EldLocationProvider.Manual.name

    /** Takes over an Android fix. */
    var location: Location?
        get() = null
        set(value) {
            if (value != null) {
                latitude = value.latitude
                longitude = value.longitude
                time = value.time
                accuracy = value.accuracy
                speed = value.speed
                provider = value.provider ?: EldLocationProvider.Fused.name
            }
        }

    fun copy(): ELDLocation = ELDLocation().also {
        it.latitude = latitude
        it.longitude = longitude
        it.time = time
        it.accuracy = accuracy
        it.speed = speed
        it.provider = provider
        it.geoCodedName = geoCodedName
    }

    override fun toString(): String =
        "ELDLocation($eldFormattedCoordinates, time=$time, accuracy=$accuracy, provider=$provider, name=$geoCodedName)"

    enum class EldLocationProvider { Fused, Gps, EldAdapter, Manual }

    companion object {
        @JvmStatic
        fun CREATE(location: Location): ELDLocation = ELDLocation().also { it.location = location }

        @JvmStatic
        fun CREATE(latitude: Double, longitude: Double, provider: EldLocationProvider): ELDLocation =
            ELDLocation().also {
                it.latitude = latitude
                it.longitude = longitude
                it.provider = provider.name
                it.time = System.currentTimeMillis()
            }
    }
}
