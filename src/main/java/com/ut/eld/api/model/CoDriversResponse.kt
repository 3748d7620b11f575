/*
 * Maps a driver list response onto public fields. The root is not strict, so elements without a
 * field are skipped.
 */
package com.ut.eld.api.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to driver/list: the other drivers of the carrier.
 */
@Root(name = "response", strict = false)
class CoDriversResponse {
    @JvmField
    @field:Element(name = "status", required = false)
    var status: Status? = null

    /**
     * Starts as an empty list, so a response with no items element leaves it empty rather than
     * null.
     */
    @JvmField
    @field:ElementList(name = "items", entry = "item", required = false)
    var coDriverList: ArrayList<CoDriverItem> = ArrayList()
}
