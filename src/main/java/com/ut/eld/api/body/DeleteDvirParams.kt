/*
 * Report deletion request serialized by Simple XML, carrying one required server id.
 */
package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** dvir/delete: the server id of the report to delete. */
@Root(name = "request")
class DeleteDvirParams(uniqueId: String) : XmlParam() {
    @field:Element(name = "uniqueid")
    var uniqueId: String = uniqueId

    init {
        salt = "DELETE_DVIR_SALT_PLACEHOLDER"
    }

    /**
     * Caller args are ignored; the checksum is built over this request's XML only.
     */
    override fun buildCheckSum(vararg args: String): String = super.buildCheckSum(toXmlString())
}
