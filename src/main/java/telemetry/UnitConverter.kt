/*
 * Converts metric readings to US units, with each result narrowed to Float.
 */
package telemetry

object UnitConverter {
    @JvmStatic fun celsiusToFahrenheit(celsius: Double): Float = (celsius * 9.0 / 5.0 + 32.0).toFloat()
    @JvmStatic fun kpaToPsi(kpa: Double): Float = (kpa * 0.1450377).toFloat()
    @JvmStatic fun litersToGallons(liters: Double): Float = (liters * 0.2641720).toFloat()
    /**
     * For example, 100 km gives 62.1371 miles.
     */
    @JvmStatic fun kmToMiles(km: Double): Float = (km * 0.621371).toFloat()
}
