package com.ut.eld.api.body

import com.ut.eld.api.model.CertificationInformation
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * One entry per day of the asked range: signed or not, and when.
 */
@Root(name = "response", strict = false)
class CertificationInfoResponse : BaseEldResponse() {

    @field:ElementList(name = "items", entry = "item", required = false)
    var infos: ArrayList<CertificationInformation> = ArrayList()
}
