/*
 * Parsed by Simple XML from the inspection report answer. Each Report pairs a day with its PDF,
 * and both stay null when the server leaves them out.
 */
package com.ut.eld.api.body

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The roadside inspection report: one base64 PDF per day, oldest first.
 */
@Root(name = "response", strict = false)
class LogReportResponse : BaseEldResponse() {

    @field:ElementList(name = "reports", entry = "item", required = false)
    var reports: ArrayList<Report> = ArrayList()

    @Root(name = "item", strict = false)
    class Report {
        @field:Element(name = "date", required = false)
        var date: String? = null

        // Read as CDATA, holding the base64 text.
        @field:Element(name = "report", required = false, data = true)
        var report: String? = null
    }
}
