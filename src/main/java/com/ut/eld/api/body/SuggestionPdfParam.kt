package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** suggestions/get/{id}: nothing is sent but the checksum over the id. */
@Root(name = "request")
class SuggestionPdfParam(key: String) : XmlParam() {
    @field:Element(name = "id")
    var key: String = key

    init {
        salt = "SUGGESTION_PDF_SALT_PLACEHOLDER"
    }

    override fun buildCheckSum(vararg args: String): String = super.buildCheckSum(key)
}
