/*
 * Holds a co-driver record that Simple XML fills from an "item" element and that the Convertable
 * methods turn to and from a JSON string, mutating this instance in place.
 */
package com.ut.eld.view.tab.profile.data.model

import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONObject
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "item")
data class CoDriver(
    @field:Element(name = "ID", required = false) var id: Long = -1,
    @field:Element(name = "DriverID", required = false) var displayId: String? = null,
    @field:Element(name = "FirstName", required = false) var firstName: String? = null,
    @field:Element(name = "LastName", required = false) var lastName: String = ""
): Convertable {
    /**
     * Overwrites this instance's fields and returns it. A missing id or lastName makes JSONObject
     * throw. A missing or JSON-null displayId or firstName becomes null.
     */
    override fun fromJsonObject(jsonString: String): CoDriver {
        val jsonObject = JSONObject(jsonString)
        id = jsonObject.getLong("id")
        displayId = if (jsonObject.isNull("displayId")) null else jsonObject.getString("displayId")
        firstName = if (jsonObject.isNull("firstName")) null else jsonObject.getString("firstName")
        lastName = jsonObject.getString("lastName")

        return this
    }

    override fun toJsonObjectString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        // Putting a null value removes the key, so fromJsonObject reads the field back as null.
        jsonObject.put("displayId", displayId)
        jsonObject.put("firstName", firstName)
        jsonObject.put("lastName", lastName)

        return jsonObject.toString()
    }
}
