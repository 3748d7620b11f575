/*
 * Builds an XML request whose inline item elements are the given events, converted in input order
 * by EldEventItem.parseStatus. The checksum covers utcTimeNow followed by the serialized XML.
 */
package com.ut.eld.api.body

import com.ut.eld.api.model.EldEvent
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "request")
class AdverseDrivingConditionsParams(private val utcTimeNow: String, events: List<EldEvent>) : XmlParam() {

    @field:ElementList(entry = "item", inline = true, required = false)
    var items: ArrayList<EldEventItem> = ArrayList()

    init {
        setSalt("YOUR_ADVERSE_DRIVING_CONDITIONS_SALT")
        for (event in events) {
            items.add(EldEventItem.parseStatus(event))
        }
    }

    override fun buildCheckSum(vararg args: String): String {
        return super.buildCheckSum(this.utcTimeNow, toXmlString())
    }
}
