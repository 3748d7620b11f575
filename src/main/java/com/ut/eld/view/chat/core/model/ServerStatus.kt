package com.ut.eld.view.chat.core.model

import com.ut.eld.api.model.Status
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The `<status><code/><message/></status>` block every server answer carries.
 */
@Root(name = "status", strict = false)
class ServerStatus {

    @field:Element(name = "code", required = false)
    var code: String = ""

    @field:Element(name = "message", required = false)
    var message: String = ""

    /** The code as a known value; a missing or unknown code gives [Code.Na]. */
    val statusCode: Code
        get() = Code.values().firstOrNull { it.name == code } ?: Code.Na

    fun isOK(): Boolean = statusCode == Code.Ok

    /** The same status in the older form that Resource and the Java callers keep. */
    fun toStatusV1(): Status = Status().also {
        it.setCode(code)
        it.setMessage(message)
    }

    override fun toString(): String = "ServerStatus(code=$code, message=$message)"

    enum class Code {
        Ok,
        ConcurrentLogon,
        NotAuthorized,
        SessionInvalid,
        SessionForciblyClosed,
        FeatureAccessDenied,
        DataAccessDenied,
        Error,
        WrongCredentials,
        UserNotActivated,
        UserDisabled,
        UserNotFound,
        UnitDisabled,
        WrongParameters,
        DatabaseUnavailable,
        Na
    }
}
