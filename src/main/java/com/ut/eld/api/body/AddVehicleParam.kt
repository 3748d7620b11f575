package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Represents params needed to register new vehicles in the ELD system
 * @see name of the vehicle
 */
@Root(name="request")
class AddVehicleParam(name: String) : XmlParam() {
    /**
     * Not annotated, so it is not written to the XML; only vehicleid and eldserial are sent.
     */
    var name: String = name
    @field:Element(name = "vehicleid")
    var vehicleName: String = name
    @field:Element(name = "eldserial")
    var eldSerial: String = ""

    init {
        setSalt("YOUR_ADD_VEHICLE_SALT")
    }

    /**
     * Ignores the passed args and checksums the serialized XML body.
     */
    override fun buildCheckSum(vararg args: String): String {
        return super.buildCheckSum(toXmlString())
    }
}
