package driving

/** The special driving category the driver has switched on, if any. */
enum class SpecialDrivingType {
    None,
    PersonalConveyance,
    YardMoves;

    companion object {
        fun fromName(name: String?): SpecialDrivingType = values().firstOrNull { it.name == name } ?: None
    }
}
