package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** vehicle/vin: the VIN read from the adapter for the driver's current vehicle. */
@Root(name = "request")
class VinParams(vin: String) : XmlParam() {
    @field:Element(name = "vin")
    var vin: String = vin

    init {
        salt = "VIN_SALT_PLACEHOLDER"
    }

    override fun buildCheckSum(vararg args: String): String = super.buildCheckSum(toXmlString())
}
