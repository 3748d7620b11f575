package com.ut.eld.api.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * One day of a history answer, by its key only (yyyy-MM-dd, home terminal zone); the day's
 * content is read as [HistoryDay] where it is needed.
 */
@Root(name = "item", strict = false)
class Day {
    @field:Element(name = "date", required = false)
    var date: String = ""

    override fun toString(): String = "Day(date=$date)"
}
