/*
 * History request for chosen days, serialized by Simple XML with a fixed salt; add the day keys to
 * dates before sending.
 */
package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/** history/dates: the day keys (yyyy-MM-dd) to fetch. */
@Root(name = "request")
class DayHistoryParams : XmlParam() {
    @field:ElementList(name = "dates", entry = "item", required = false)
    var dates: ArrayList<String> = ArrayList()

    init {
        salt = "DAY_HISTORY_SALT_PLACEHOLDER"
    }
}
