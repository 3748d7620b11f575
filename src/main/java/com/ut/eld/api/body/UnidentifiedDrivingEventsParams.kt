/*
 * Builds the XML request body that reports unidentified driving events for one ELD serial number.
 * The constructor turns each event into an Item holding start and end time as UTC strings,
 * coordinates, and odometer and engine hours passed through formatTruckStatParam. Simple XML then
 * writes the items as repeated item elements. buildCheckSum signs the serial number together with
 * the serialized XML.
 */
package com.ut.eld.api.body

import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.chat.core.model.XmlParam
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "request")
class UnidentifiedDrivingEventsParams(private val eldSerialNo: String, eldEvents: List<UnidentifiedDrivingEvent>) : XmlParam() {

    /**
     * With inline = true the item elements sit directly under request, with no wrapping list
     * element.
     */
    @field:ElementList(entry = "item", inline = true, required = false)
    private var items: List<Item>

    init {
        salt = "UNIDENTIFIED_DRIVING_SALT_PLACEHOLDER"

        items = ArrayList<Item>(eldEvents.size).apply {
            eldEvents.forEach { event ->
                add(Item(event))
            }
        }
    }

    override fun buildCheckSum(vararg args: String): String {
        // The passed args are ignored: the checksum covers the serial number followed by the XML
        // form of this request.
        return super.buildCheckSum(eldSerialNo, toXmlString())
    }

    class Item(drivingEvent: UnidentifiedDrivingEvent) {
        @field:Element(name = "time1")
        var startTime: String = DateTimeUtil.dateTimeToUtcString(DateTime(drivingEvent.startTime, DateTimeZone.UTC))

        @field:Element(name = "coordinates1")
        var coordinatesStart: String = drivingEvent.coordinatesStart

        @field:Element(name = "odometer1")
        var odometerStart: String = formatTruckStatParam(drivingEvent.odometerStart)

        @field:Element(name = "enginehours1")
        var engineHoursStart: String = formatTruckStatParam(drivingEvent.engineHoursStart)

        @field:Element(name = "time2")
        var endTime: String = DateTimeUtil.dateTimeToUtcString(DateTime(drivingEvent.endTime, DateTimeZone.UTC))

        @field:Element(name = "coordinates2")
        var coordinatesEnd: String = drivingEvent.coordinatesEnd

        @field:Element(name = "odometer2")
        var odometerEnd: String = formatTruckStatParam(drivingEvent.odometerEnd)

        @field:Element(name = "enginehours2")
        var engineHoursEnd: String = formatTruckStatParam(drivingEvent.engineHoursEnd)
    }
}
