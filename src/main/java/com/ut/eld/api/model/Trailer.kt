package com.ut.eld.api.model

import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONObject

/**
 * A trailer on the day's profile, shown by its [id]. Stored by Converters as {"id"}.
 */
data class Trailer(var id: String = "") : Convertable {

    override fun fromJsonObject(jsonString: String): Trailer {
        id = JSONObject(jsonString).getString("id")
        return this
    }

    override fun toJsonObjectString(): String = JSONObject().put("id", id).toString()
}
