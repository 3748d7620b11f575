package com.ut.eld.api.body

import com.ut.eld.api.model.UnidentifiedDrivingEvent
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Driving to claim: proposed to this driver by the carrier, and recorded without a driver on the
 * vehicles this driver uses.
 */
@Root(name = "response", strict = false)
class DrivingEventsToClaimResponse : BaseEldResponse() {

    @field:ElementList(name = "proposed", entry = "item", required = false)
    var proposed: ArrayList<UnidentifiedDrivingEvent> = ArrayList()

    @field:ElementList(name = "unidentified", entry = "item", required = false)
    var unIdentified: ArrayList<UnidentifiedDrivingEvent> = ArrayList()
}
