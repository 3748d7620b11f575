package com.ut.eld.api.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * One logged record as the server took it: its id and the location text it recorded.
 */
@Root(name = "item", strict = false)
class StatusItem {
    @field:Element(name = "uniqueid", required = false)
    var id: String = ""

    @field:Element(name = "location", required = false)
    var location: String = ""

    override fun toString(): String = "StatusItem(id=$id, location=$location)"
}
