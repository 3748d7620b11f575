package com.ut.eld.api.model

import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.view.tab.profile.data.model.CoDriver
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to codriver/mutual/{date}: the drivers who drove the same vehicle as this driver that
 * day.
 */
@Root(name = "response", strict = false)
class MutualCoDriversResponse : BaseEldResponse() {
    @field:ElementList(name = "items", entry = "item", required = false)
    var coDrivers: ArrayList<CoDriver> = ArrayList()
}
