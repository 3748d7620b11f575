/*
 * Maps each item under days to a HistoryDay. Unknown elements are ignored and a missing list stays
 * empty.
 */
package com.ut.eld.api.body

import com.ut.eld.api.model.HistoryDay
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false)
class HistoryDaysResponse: BaseEldResponse() {
    @field:ElementList(entry = "item", name = "days", required = false)
    var historyDaysList: ArrayList<HistoryDay> = ArrayList()
}
