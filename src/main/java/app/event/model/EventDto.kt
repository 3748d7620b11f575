package app.event.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * One event as events/log takes it (an `item` of the request). Empty numbers mean no reading.
 */
@Root(name = "item")
class EventDto(
    @field:Element(name = "status", required = false)
    var status: String = "",
    @field:Element(name = "time", required = false)
    var time: String = "",
    @field:Element(name = "coordinates", required = false)
    var coordinates: String = "",
    @field:Element(name = "location", required = false)
    var location: String = "",
    @field:Element(name = "notes", required = false)
    var notes: String = "",
    @field:Element(name = "odometer", required = false)
    var odometer: String = "",
    @field:Element(name = "enginehours", required = false)
    var engineHours: String = "",
    @field:Element(name = "vehicleid", required = false)
    var vehicleId: String = "",
    @field:Element(name = "driverid", required = false)
    var driverId: String = "",
)
