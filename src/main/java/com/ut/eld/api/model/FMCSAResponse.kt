package com.ut.eld.api.model

import com.ut.eld.api.body.BaseEldResponse
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Answer to report/fmcsa: how the transfer of the output file went.
 */
@Root(name = "response", strict = false)
class FMCSAResponse : BaseEldResponse() {
    @field:Element(name = "fmcsa", required = false)
    var fmcsa: FmcsaStatus? = null
}
