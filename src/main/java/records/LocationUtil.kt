package records

import java.util.Locale
import kotlin.math.abs

/** Coordinate helpers of the adapter layer. */
object LocationUtil {
    private const val SCALE = 1e-7
    private var lastLatitude = Double.NaN
    private var lastLongitude = Double.NaN
    private var repeats = 0

    /** 0/0 or no value at all. */
    @JvmStatic
    fun isEmpty(latitude: Double, longitude: Double): Boolean =
        latitude.isNaN() || longitude.isNaN() || (latitude == 0.0 && longitude == 0.0)

    /** "lat,lon" with 6 decimals, or null when the position is empty. */
    @JvmStatic
    fun format(latitude: Double, longitude: Double): String? =
        if (isEmpty(latitude, longitude)) null
        else String.format(Locale.US, "%.6f,%.6f", latitude, longitude)

    /** Degrees from the adapters' fixed-point value (1e-7 degree units). */
    @JvmStatic
    fun toDegrees(value: Int): Double = value * SCALE

    @JvmStatic
    fun formatLocation(latitude: Int, longitude: Int): String =
        format(toDegrees(latitude), toDegrees(longitude)) ?: ""

    /**
     * True when the same non-empty position has come [STUCK_REPEATS] times in a row, a sign the
     * adapter repeats a stale fix.
     */
    @JvmStatic
    @Synchronized
    fun isStuck(latitude: Double, longitude: Double): Boolean {
        if (abs(latitude - lastLatitude) < 1e-9 && abs(longitude - lastLongitude) < 1e-9) {
            repeats++
        } else {
            repeats = 0
            lastLatitude = latitude
            lastLongitude = longitude
        }
        return isEmpty(latitude, longitude) || repeats >= STUCK_REPEATS
    }

    private const val STUCK_REPEATS = 30
}
