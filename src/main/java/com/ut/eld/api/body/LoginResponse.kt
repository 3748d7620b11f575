package com.ut.eld.api.body

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Answer to session/v2/logon: the new session id, the device the driver was last logged on from
 * (empty on a first logon) and who logged on.
 */
@Root(name = "response", strict = false)
class LoginResponse : BaseEldResponse() {

    @field:Element(name = "sessionid", required = false)
    var sessionId: String = ""

    @field:Element(name = "deviceid", required = false)
    var deviceBase64EncodedId: String = ""

    @field:Element(name = "driverid", required = false)
    var driverId: String = ""

    @field:Element(name = "username", required = false)
    var userName: String = ""

    @field:Element(name = "firstname", required = false)
    var firstName: String = ""

    @field:Element(name = "lastname", required = false)
    var lastName: String = ""

    @field:Element(name = "companyname", required = false)
    var companyName: String = ""

    override fun toString(): String =
        "LoginResponse(status=$status, sessionId=$sessionId, driverId=$driverId, deviceId=$deviceBase64EncodedId)"
}
