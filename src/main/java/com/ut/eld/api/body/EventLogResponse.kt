package com.ut.eld.api.body

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to events/log: one item per sent event, in the order sent, with the app's id of the
 * event ([StatusItem.id]), the server's ([StatusItem.uniqueId]) and the location text it recorded.
 */
@Root(name = "response", strict = false)
class EventLogResponse : BaseEldResponse() {

    @field:ElementList(name = "items", entry = "item", required = false)
    var statusItems: ArrayList<StatusItem> = ArrayList()

    @Root(name = "item", strict = false)
    class StatusItem {
        @field:Element(name = "id", required = false)
        var id: Long = 0

        @field:Element(name = "uniqueid", required = false)
        var uniqueId: String = ""

        @field:Element(name = "location", required = false)
        var textLocation: String = ""
    }
}
