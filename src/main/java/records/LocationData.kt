package records

import eld.adapter.AdapterType
import org.joda.time.DateTime

/** A position fix reported by an engine adapter. */
data class LocationData(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val speed: Float,
    val time: DateTime,
    val source: AdapterType,
)
