package com.ut.eld.api.body

import com.google.firebase.iid.FirebaseInstanceId
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Body of device/id/: the push token of this device, empty while Firebase has none.
 */
@Root(name = "request")
class PushTokenBody : XmlParam() {

    init {
        salt = "PUSH_TOKEN_SALT_PLACEHOLDER"
    }

    @field:Element(name = "pushdeviceid", required = false)
    var pushDeviceId: String = runCatching { FirebaseInstanceId.getInstance().token }.getOrNull() ?: ""

    /**
     * The args are ignored; the checksum covers only the serialized request body.
     */
    override fun buildCheckSum(vararg args: String): String {
        return super.buildCheckSum(toXmlString())
    }

    fun toCheckSum(): String = buildCheckSum()
}
