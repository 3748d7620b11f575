/*
 * Request to withdraw day certifications, serialized by Simple XML.
 */
package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/** report/revokeSign: the day keys (yyyy-MM-dd) whose certification is withdrawn. */
@Root(name = "request")
class DeleteSignParams : XmlParam() {
    /**
     * inline = true writes each day key as its own date element directly under request, with no
     * wrapping list element.
     */
    @field:ElementList(entry = "date", inline = true, required = false)
    var items: ArrayList<String> = ArrayList()

    init {
        salt = "DELETE_SIGN_SALT_PLACEHOLDER"
    }

    /**
     * Only the XML goes into the checksum; caller args are dropped.
     */
    override fun buildCheckSum(vararg args: String): String = super.buildCheckSum(toXmlString())
}
