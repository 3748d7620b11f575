package app.event.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * One event as events/log takes it (an `item` of the request). [id] is the app's own id of the
 * event, which the answer gives back; a missing number (null) means no reading.
 */
@Root(name = "item")
class EventDto(
    @field:Element(name = "id")
    var id: Long = 0,
    @field:Element(name = "time")
    var dateTime: String = "",
    @field:Element(name = "type")
    var type: String = "",
    @field:Element(name = "vehicleid", required = false)
    var vehicleId: Long? = null,
    @field:Element(name = "odometer", required = false)
    var odometer: Double? = null,
    @field:Element(name = "enginehours", required = false)
    var hours: Double? = null,
    @field:Element(name = "origin")
    var origin: String = "",
    @field:Element(name = "coordinates", required = false)
    var coordinates: String = "",
    @field:Element(name = "location", required = false)
    var locationDescription: String = "",
    @field:Element(name = "distance", required = false)
    var distanceSinceLastValid: Double? = null,
    @field:Element(name = "notes", required = false)
    var notes: String = "",
    @field:Element(name = "sequenceid")
    var sequenceId: Long = 0,
    @field:Element(name = "malfunction")
    var malfunction: Boolean = false,
    @field:Element(name = "driverid", required = false)
    var driverId: Long? = null,
)
