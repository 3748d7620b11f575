package com.ut.eld.api.model

import com.ut.eld.api.body.BaseEldResponse
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Answer to info/status: whether the FMCSA web service is reachable.
 */
@Root(name = "response", strict = false)
class FmcsaWebServiceResponse : BaseEldResponse() {
    @field:Element(name = "fmcsa", required = false)
    var fmcsa: FmcsaStatus? = null
}
