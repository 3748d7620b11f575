package com.ut.eld.api.model

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Answer to {base}/api/info/time: the server's UTC time (epoch milliseconds once read).
 */
@Root(name = "response", strict = false)
class ServerTime {
    @JvmField
    @field:Element(name = "status", required = false)
    var status: Status? = null

    @JvmField
    @field:Element(name = "time", required = false)
    var time: Long? = null

    /** The time in UTC, or null when the answer has none. */
    val utcTime: DateTime?
        get() = time?.let { DateTime(it, DateTimeZone.UTC) }
}
