package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** vehicle/mac: the adapter MAC address for the driver's current vehicle. */
@Root(name = "request")
class MacParams(mac: String) : XmlParam() {
    @field:Element(name = "mac")
    var mac: String = mac

    init {
        salt = "MAC_SALT_PLACEHOLDER"
    }

    override fun buildCheckSum(vararg args: String): String = super.buildCheckSum(toXmlString())
}
