package com.ut.eld.api.body

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to driving/v2/claim: the day keys (yyyy-MM-dd) the claim changed.
 */
@Root(name = "response", strict = false)
class ClaimDrivingEventResponse : BaseEldResponse() {

    @field:ElementList(name = "dates", entry = "item", required = false)
    var dates: ArrayList<String> = ArrayList()
}
