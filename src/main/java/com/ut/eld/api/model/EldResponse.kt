package com.ut.eld.api.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * An answer that carries nothing but its status (info/connection, report/sign, password/reset,
 * logs/post).
 */
@Root(name = "response", strict = false)
class EldResponse {
    @JvmField
    @field:Element(name = "status", required = false)
    var status: Status? = null

    override fun toString(): String = "EldResponse(status=$status)"
}
