package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** report/getsigns: the range of day keys (yyyy-MM-dd) to report on. */
@Root(name = "request")
class GetCertificationInfoParams : XmlParam() {
    @field:Element(name = "datefrom")
    var dateFrom: String = ""

    @field:Element(name = "dateto")
    var dateTo: String = ""

    init {
        salt = "CERTIFICATION_INFO_SALT_PLACEHOLDER"
    }
}
