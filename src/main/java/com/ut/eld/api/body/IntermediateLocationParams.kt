/*
 * Builds the XML request for a batch of location events. Each event timestamped before the current
 * UTC moment becomes a Param holding coordinates, UTC time, odometer and engine hours. Repeats
 * with the same coordinates and time are logged and dropped. The checksum covers the constructor's
 * time string followed by the serialized items.
 */
package com.ut.eld.api.body

import com.ut.eld.api.model.EldEvent
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Represents params needed to log intermediate location records
 */
@Root(name = "request")
class IntermediateLocationParams(private val time: String, locations: List<EldEvent>) : XmlParam() {
    @field:ElementList(entry = "item", inline = true, required = false)
    var items: ArrayList<Param> = ArrayList()

    init {
        setSalt("YOUR_INTERMEDIATE_LOCATION_SALT")
        // This local time shadows the constructor property. The filter uses the current UTC
        // instant, while buildCheckSum still uses the property.
        val time = DateTimeUtil.utcNow()
        for (location in locations) {
            // Events at or after now are skipped. For example, with now at 1000 ms, time 999 is
            // kept and time 1000 is dropped.
            if (location.time < time.millis) {
                val param = Param.create(location)
                // contains uses Param.equals, so two events with equal coordinates and formatted
                // time count as one even when odometer or engine hours differ.
                if (!items.contains(param)) {
                    items.add(param)
                } else {
                    Logger.logToFileNew("Params", "Param items contain Int location already. Skip")
                }
            }
        }
    }

    override fun buildCheckSum(vararg args: String): String {
        return super.buildCheckSum(this.time, toXmlString())
    }

    class Param : TruckStatParam() {
        @field:Element(name = "coordinates", required = false)
        var coordinates: String = ""

        @field:Element(name = "time")
        var time: String = ""

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Param

            if (coordinates != other.coordinates) return false
            if (time != other.time) return false

            return true
        }

        override fun hashCode(): Int {
            var result = coordinates.hashCode()
            result = 31 * result + time.hashCode()
            return result
        }

        companion object {
            fun create(item: EldEvent): Param {
                val param = Param()
                param.coordinates = item.coordinates
                param.time = DateTimeUtil.dateTimeToUtcString(item.dateTime)
                param.odometer = item.odometer.toString()
                param.engineHours = item.engineHours.toString()
                return param
            }
        }
    }
}
