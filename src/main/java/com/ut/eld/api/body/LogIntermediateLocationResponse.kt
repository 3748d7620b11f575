/*
 * Parses a reply whose items list holds uniqueid and location pairs. Absent fields stay empty
 * strings and unknown elements are ignored.
 */
package com.ut.eld.api.body

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false)
class LogIntermediateLocationResponse: BaseEldResponse() {
    @field:ElementList(entry = "item", name = "items", required = false)
    var items: ArrayList<Item> = ArrayList()

    class Item {
        @field:Element(name = "uniqueid", required = false)
        var id: String = ""

        // Location from API.
        @field:Element(name = "location", required = false)
        var location: String = ""
    }
}
