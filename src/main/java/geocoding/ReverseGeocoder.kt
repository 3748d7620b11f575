package geocoding

import android.content.Context
import android.location.Location
import app.spatial.KdTree
import com.ut.eld.geocoder.GeoName
import com.ut.eld.view.Loggable
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Offline reverse geocoder: names a position by the nearest city of the bundled list
 * (assets/cities.tsv: name, latitude, longitude, country, state), in the ELD form
 * "12 mi NE Dallas, TX" ("Dallas, TX" within a mile). The list is read on first use, so call
 * it off the main thread.
 */
class ReverseGeocoder(private val context: Context) : Loggable {

    private val tree: KdTree<GeoName>? by lazy { load() }

    private fun load(): KdTree<GeoName>? = runCatching {
        val places = context.assets.open(FILE_NAME).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.map { GeoName(it) }.toMutableList()
        }
        if (places.isEmpty()) null else KdTree(places)
    }.onFailure { logToFile("load $FILE_NAME failed: $it") }.getOrNull()

    /** The location's name relative to the nearest city, or "" when the list cannot be read. */
    fun getLocationName(location: Location): String {
        val place = tree?.nearest(GeoName(location.latitude, location.longitude)) ?: return ""
        val city = listOfNotNull(place.name, place.code).joinToString(", ")
        val miles = distanceMiles(place.latitude, place.longitude, location.latitude, location.longitude)
        if (miles < 1.0) return city
        val direction = compassPoint(place.latitude, place.longitude, location.latitude, location.longitude)
        return "${miles.roundToInt()} mi $direction $city"
    }

    /** Same text as [getLocationName]. */
    fun reverseGeocode(location: Location): String = getLocationName(location)

    private fun distanceMiles(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return EARTH_RADIUS_MILES * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /** Direction from the city to the position, one of 16 compass points. */
    private fun compassPoint(lat1: Double, lon1: Double, lat2: Double, lon2: Double): String {
        val phi1 = Math.toRadians(lat1)
        val phi2 = Math.toRadians(lat2)
        val dLon = Math.toRadians(lon2 - lon1)
        val y = sin(dLon) * cos(phi2)
        val x = cos(phi1) * sin(phi2) - sin(phi1) * cos(phi2) * cos(dLon)
        val bearing = (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
        return POINTS[((bearing + 11.25) / 22.5).toInt() % 16]
    }

    private companion object {
        const val FILE_NAME = "cities.tsv"
        const val EARTH_RADIUS_MILES = 3958.8
        val POINTS = arrayOf(
            "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW",
        )
    }
}
