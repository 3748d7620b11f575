/*
 * Holds an engine power-on or power-off event and round-trips it through a JSON string.
 * toJsonString writes every field under fixed keys, and parseOrNull reads the same keys back. On
 * reading, only the two engine power statuses are accepted, so any other status, a blank string or
 * malformed text yields null.
 */
package app.engine.event

import duty.DutyStatus
import org.json.JSONObject

data class EngineEntity(
    private val vehicleId: Long,
    val type: DutyStatus,
    val time: Long,
    val coordinates: String,
    val textLocation: String,
    val odometer: Double,
    val engineHours: Double
) {
    fun toJsonString(): String = JSONObject().apply {
        put("vehicleId", vehicleId)
        put("type", type.name)
        put("time", time)
        put("coordinates", coordinates)
        put("textLocation", textLocation)
        put("odometer", odometer)
        put("engineHours", engineHours)
    }.toString()

    companion object {
        fun parseOrNull(string: String?): EngineEntity? {
            if (string.isNullOrBlank()) {
                return null
            }
            // runCatching turns a missing key, bad JSON or a throw from DutyStatus.fromValue into
            // null instead of an exception.
            return runCatching {
                val json = JSONObject(string)
                val type = DutyStatus.fromValue(json.getString("type"))
                when (type) {
                    DutyStatus.EnginePowerOn, DutyStatus.EnginePowerOff -> EngineEntity(
                        vehicleId = json.getLong("vehicleId"),
                        type = type,
                        time = json.getLong("time"),
                        coordinates = json.getString("coordinates"),
                        textLocation = json.getString("textLocation"),
                        odometer = json.getDouble("odometer"),
                        engineHours = json.getDouble("engineHours")
                    )
                    else -> null
                }
            }.getOrNull()
        }
    }
}
