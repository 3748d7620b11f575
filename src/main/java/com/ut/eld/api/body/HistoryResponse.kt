/*
 * Parses each item under the days element into a Day, ignoring unknown elements. An absent list
 * stays empty.
 */
package com.ut.eld.api.body

import com.ut.eld.api.model.Day
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false)
class HistoryResponse: BaseEldResponse() {
    @field:ElementList(entry = "item", name = "days", required = false)
    var days: ArrayList<Day> = ArrayList()
}
