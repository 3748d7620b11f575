package com.ut.eld.api.model

import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONObject

/**
 * One number, so that a list of them can be stored through Converters as {"value"} objects.
 */
data class RoomPrimitiveWrapper(var value: Long) : Convertable {

    override fun fromJsonObject(jsonString: String): RoomPrimitiveWrapper {
        value = JSONObject(jsonString).getLong("value")
        return this
    }

    override fun toJsonObjectString(): String = JSONObject().put("value", value).toString()
}
