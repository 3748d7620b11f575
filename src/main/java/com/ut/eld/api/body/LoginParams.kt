package com.ut.eld.api.body

import com.google.firebase.iid.FirebaseInstanceId
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "request")
data class LoginParams(
        @field:Element(name = "username") var userName: String,
        @field:Element(name = "password") var password: String,
        @field:Element(name = "coordinates") var coordinates: String = "",
        @field:Element(name = "isforce") var isForce: Boolean = false
) : XmlParam() {

    @field:Element(name = "pushdeviceid", required = false)
    var pushDeviceId: String

    @field:Element(name = "devicetype")
    var deviceType: String

    init {
        salt = "LOGIN_SALT_PLACEHOLDER"

        // The token may be null before Firebase registration finishes (and Firebase may not be
        // set up at all), so an empty string is sent instead and the field is never null.
        pushDeviceId = runCatching { FirebaseInstanceId.getInstance().token }.getOrNull() ?: ""
        deviceType = "Google"
    }

    /**
     * The args are ignored; the checksum always covers this request's own XML form.
     */
    override fun buildCheckSum(vararg args: String): String {
        return super.buildCheckSum(toXmlString())
    }
}
