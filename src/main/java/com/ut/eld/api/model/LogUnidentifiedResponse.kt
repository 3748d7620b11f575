package com.ut.eld.api.model

import com.ut.eld.api.body.BaseEldResponse
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to driving/unidentified/{serial}/: the ids the sent events were stored under.
 */
@Root(name = "response", strict = false)
class LogUnidentifiedResponse : BaseEldResponse() {
    @field:ElementList(name = "items", entry = "item", required = false)
    var items: ArrayList<StatusItem> = ArrayList()
}
