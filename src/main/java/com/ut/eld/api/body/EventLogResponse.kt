package com.ut.eld.api.body

import com.ut.eld.api.model.StatusItem
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to events/log: one item per sent event, in the order sent.
 */
@Root(name = "response", strict = false)
class EventLogResponse : BaseEldResponse() {

    @field:ElementList(name = "items", entry = "item", required = false)
    var items: ArrayList<StatusItem> = ArrayList()
}
