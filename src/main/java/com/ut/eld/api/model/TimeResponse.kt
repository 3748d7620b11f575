package com.ut.eld.api.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Answer to {base}/api/info/time as the time screens read it: UTC epoch milliseconds.
 */
@Root(name = "response", strict = false)
open class TimeResponse {
    @JvmField
    @field:Element(name = "status", required = false)
    var status: Status? = null

    @JvmField
    @field:Element(name = "time", required = false)
    var time: Long? = null
}

