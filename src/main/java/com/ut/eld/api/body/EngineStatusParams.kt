package com.ut.eld.api.body

import com.ut.eld.EldEventType
import com.ut.eld.api.model.EldEvent
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Represents params needed to log device engine ON/OFF status changes
 */
@Root(name = "request")
class EngineStatusParams(private val utcNow: String, engineStatus: List<EldEvent>): XmlParam() {

    @field:ElementList(entry = "item", inline = true, required = false)
    var items: ArrayList<EngineStatusParam> = ArrayList()

    /**
     * Any non-empty list produces one item per event in input order.
     */
    init {
        setSalt("YOUR_ENGINE_STATUS_SALT")
        for (item in engineStatus) {
            items.add(EngineStatusParam(item))
        }
    }

    /**
     * The checksum combines utcNow with the XML body.
     */
    override fun buildCheckSum(vararg args: String): String {
        return super.buildCheckSum(utcNow, toXmlString())
    }

    /**
     * Status, coordinates and time are required elements, so all three are assigned in init before
     * serialization.
     */
    class EngineStatusParam(item: EldEvent):TruckStatParam() {
        /**
         * Represents new ELD power status;
         * @see PowerOn | PowerOff
         */
        @field:Element(name = "status")
        var status: String

        /**
         * This is a coordinates when power status was changed;
         */
        @field:Element(name = "coordinates")
        var coordinates: String

        /**
         * Time when power status changed into new value;
         * @see status
         */
        @field:Element(name = "time")
        var time: String

        init {
            this.odometer = item.odometer.toString()
            this.engineHours = item.engineHours.toString()
            this.status = typeNameToParamName(item.type)
            this.coordinates = item.coordinates
            // Formats with milliseconds and no zone suffix, unlike EldEventItem, which uses
            // DateTimeUtil.
            this.time = item.dateTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSS")
        }

        /**
         * Only EnginePowerOff becomes PowerOff; every other event type, including unrelated ones,
         * is sent as PowerOn.
         */
        private fun typeNameToParamName(type: EldEventType): String {
            return if (type == EldEventType.EnginePowerOff) "PowerOff" else "PowerOn"
        }
    }
}
