package com.ut.eld.api.body

import org.simpleframework.xml.Element
import java.util.Locale

/**
 * Odometer and engine hours that go with every truck record sent to the server.
 */
open class TruckStatParam {
    @field:Element(name = "odometer", required = false)
    var odometer: String = ""

    @field:Element(name = "enginehours", required = false)
    var engineHours: String = ""
}

/** One decimal, '.' as separator; a negative (unknown) reading is sent empty. */
fun formatTruckStatParam(value: Double): String =
    if (value < 0) "" else String.format(Locale.ROOT, "%.1f", value)
