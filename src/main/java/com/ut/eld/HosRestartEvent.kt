package com.ut.eld

import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONObject

/**
 * A restart of the hours-of-service clocks at [time]. Stored by Converters as {"time","type"},
 * the type by name.
 */
data class HosRestartEvent(
    var time: Long = -1,
    var type: HosRestartType = HosRestartType.Shift
) : Convertable {

    override fun fromJsonObject(jsonString: String): HosRestartEvent {
        val jsonObject = JSONObject(jsonString)
        time = jsonObject.getLong("time")
        type = HosRestartType.valueOf(jsonObject.getString("type"))
        return this
    }

    override fun toJsonObjectString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("time", time)
        jsonObject.put("type", type.name)
        return jsonObject.toString()
    }
}
