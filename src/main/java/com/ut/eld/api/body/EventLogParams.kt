package com.ut.eld.api.body

import app.event.model.EventDto
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Body of events/log: one `item` per event, in the order given.
 */
@Root(name = "request")
class EventLogParams(private val time: String, events: List<EventDto>) : XmlParam() {

    @field:ElementList(entry = "item", inline = true, required = false)
    var items: ArrayList<EventDto> = ArrayList(events)

    init {
        setSalt("YOUR_EVENT_LOG_SALT")
    }

    /** The checksum covers the request time and then the XML body. */
    override fun buildCheckSum(vararg args: String): String =
        super.buildCheckSum(time, toXmlString())
}
