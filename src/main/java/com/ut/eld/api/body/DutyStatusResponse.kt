package com.ut.eld.api.body

import com.ut.eld.api.model.StatusItem
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to a status log: one item per sent event, in the order sent, with the server's id and
 * the location text it recorded.
 */
@Root(name = "response", strict = false)
class DutyStatusResponse : BaseEldResponse() {

    @JvmField
    @field:ElementList(name = "items", entry = "item", required = false)
    var statusItems: ArrayList<StatusItem> = ArrayList()

    fun getStatusItems(): List<StatusItem> = statusItems
}
