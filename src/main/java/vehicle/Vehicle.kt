package vehicle

/**
 * A carrier's vehicle as the app uses it: [id] is the server's internal id, [name] the display
 * id the driver picks it by. Odometer and engine hours are the last known readings.
 */
data class Vehicle(
    val id: Long = -1,
    val name: String = "",
    var vin: String = "",
    val mac: String = "",
    val isTelematicsEnabled: Boolean = false,
    val isDeleted: Boolean = false,
    val isSelected: Boolean = false,
    var odometer: Double = 0.0,
    var engineHours: Double = 0.0,
) {
    companion object {
        @JvmStatic
        fun empty(): Vehicle = Vehicle()
    }
}
