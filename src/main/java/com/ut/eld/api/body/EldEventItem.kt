/*
 * Converts one EldEvent into the XML item used by the duty status and adverse driving requests. It
 * carries the inherited odometer and engine hour fields plus status, UTC time, coordinates, notes
 * and, for manually entered locations, the location text.
 */
package com.ut.eld.api.body

import com.ut.eld.NotesFieldChecker
import com.ut.eld.api.model.EldEvent
import com.ut.eld.shared.DateTimeUtil
import org.simpleframework.xml.Element

/**
 * This param encapsulates common parameters from different transport requests
 */
class EldEventItem: TruckStatParam() {
    @field:Element(name = "location", required = false)
    var location: String? = null

    @field:Element(name = "status", required = false )
    var status: String? = null

    @field:Element(name = "coordinates", required = false )
    var coordinates: String = ""

    @field:Element(name = "notes", required = false)
    var notes: String = ""

    @field:Element(name = "time", required = false)
    var time: String = ""

    companion object {
        fun parseStatus(event: EldEvent): EldEventItem {
            val item = EldEventItem()
            item.status = event.type.name
            item.time = DateTimeUtil.dateTimeToUtcString(event.dateTime)
            item.coordinates = event.coordinates

            // location stays null when the event's location was automatic, and as an optional
            // element it is then left out of the XML.
            if (!event.isLocationAutomatic) {
                item.location = event.location
            }

            // Notes longer than NotesFieldChecker.MAX_NOTES_LENGTH are cut to that many leading
            // characters.
            item.notes = if (event.notes.length > NotesFieldChecker.MAX_NOTES_LENGTH) event.notes.substring(0, NotesFieldChecker.MAX_NOTES_LENGTH) else event.notes
            item.odometer = event.odometer.toString()
            item.engineHours = event.engineHours.toString()
            return item
        }
    }

}
