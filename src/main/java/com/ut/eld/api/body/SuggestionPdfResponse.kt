package com.ut.eld.api.body

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The day's log as it is and as the suggestion would make it, each a base64 PDF.
 */
@Root(name = "response", strict = false)
class SuggestionPdfResponse : BaseEldResponse() {

    @field:Element(name = "original", required = false, data = true)
    var original: String? = null

    @field:Element(name = "suggested", required = false, data = true)
    var suggested: String? = null
}
