package com.ut.eld.view.chat.core.model

import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONObject

/**
 * A user of the driver's company (a chat partner). Stored by Converters as {"id","name"}.
 */
data class CompanyUser(
    var id: String = "",
    var name: String = ""
) : Convertable {

    override fun fromJsonObject(jsonString: String): CompanyUser {
        val jsonObject = JSONObject(jsonString)
        id = jsonObject.getString("id")
        name = jsonObject.getString("name")
        return this
    }

    override fun toJsonObjectString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("name", name)
        return jsonObject.toString()
    }
}
