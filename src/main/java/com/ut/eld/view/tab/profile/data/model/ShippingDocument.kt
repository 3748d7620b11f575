package com.ut.eld.view.tab.profile.data.model

import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONObject

/**
 * A shipping document number on the day's profile. Stored by Converters as {"value"}.
 */
data class ShippingDocument(var value: String = "") : Convertable {

    override fun fromJsonObject(jsonString: String): ShippingDocument {
        value = JSONObject(jsonString).getString("value")
        return this
    }

    override fun toJsonObjectString(): String = JSONObject().put("value", value).toString()
}
