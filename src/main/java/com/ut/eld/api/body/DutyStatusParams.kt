/*
 * Wraps each given event as an EldEventItem, in input order, inside one XML request element.
 */
package com.ut.eld.api.body

import com.ut.eld.api.model.EldEvent
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Represents ELD Duty Status log request parameters
 */
@Root(name = "request")
class DutyStatusParams(private val utcTimeNow: String, events: List<EldEvent>): XmlParam() {

    @field:ElementList(entry = "item", inline = true, required = false)
    var items: ArrayList<EldEventItem> = ArrayList()

    init {
        setSalt("YOUR_DUTY_STATUS_SALT")
        for (event in events) {
            items.add(EldEventItem.parseStatus(event))
        }
    }

    /**
     * args are ignored. The checksum depends on utcTimeNow and on the items as serialized at call
     * time, so items must be final first.
     */
    override fun buildCheckSum(vararg args: String): String {
        return super.buildCheckSum(this.utcTimeNow, toXmlString())
    }
}
