package com.ut.eld.api.body

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Day keys (yyyy-MM-dd): the days with pending edit suggestions (suggestions/list) or the days a
 * processed suggestion or reassignment changed.
 */
@Root(name = "response", strict = false)
class SuggestionsToClaimResponse : BaseEldResponse() {

    @field:ElementList(name = "dates", entry = "item", required = false)
    var dates: ArrayList<String> = ArrayList()
}
