package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "request")
class PushTokenParams : XmlParam() {

    init {
        salt = "PUSH_TOKEN_SALT_PLACEHOLDER"
    }

    @field:Element(name = "pushdeviceid", required = false)
    var pushDeviceId: String = ""

    /**
     * The args are ignored; the checksum covers only the serialized request body.
     */
    override fun buildCheckSum(vararg args: String): String {
        return super.buildCheckSum(toXmlString())
    }
}
