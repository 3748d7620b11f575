package com.ut.eld.api.model

import com.ut.eld.api.body.BaseEldResponse
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to history/v2/malfunctions: the malfunction and data diagnostic events on record for the
 * driver, each as "time code".
 */
@Root(name = "response", strict = false)
class NetworkMalfunctionsResponse : BaseEldResponse() {
    @field:ElementList(name = "items", entry = "item", required = false)
    var malfunctions: ArrayList<String> = ArrayList()
}
