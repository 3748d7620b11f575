package com.ut.eld.view.tab.profile.data.model

import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONObject

/**
 * A co-driver of a stored profile, with the same fields and JSON keys as CoDriver:
 * {"id","displayId","firstName","lastName"}. A null displayId or firstName is left out of the JSON
 * and reads back as null.
 */
data class ProfileCoDriver(
    var id: Long = -1,
    var displayId: String? = null,
    var firstName: String? = null,
    var lastName: String = ""
) : Convertable {

    override fun fromJsonObject(jsonString: String): ProfileCoDriver {
        val jsonObject = JSONObject(jsonString)
        id = jsonObject.getLong("id")
        displayId = jsonObject.optStringOrNull("displayId")
        firstName = jsonObject.optStringOrNull("firstName")
        lastName = jsonObject.getString("lastName")
        return this
    }

    override fun toJsonObjectString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("displayId", displayId)
        jsonObject.put("firstName", firstName)
        jsonObject.put("lastName", lastName)
        return jsonObject.toString()
    }

    private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else getString(key)
}
