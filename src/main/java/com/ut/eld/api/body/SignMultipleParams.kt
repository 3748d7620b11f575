package com.ut.eld.api.body

import com.ut.eld.data.db.SignMultipleItem
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * report/signmany: one item per certification (signature, coordinates, time and the day keys it
 * certifies).
 */
@Root(name = "request")
class SignMultipleParams : XmlParam() {
    @field:ElementList(entry = "item", inline = true, required = false)
    var items: ArrayList<SignMultipleItem> = ArrayList()

    init {
        salt = "SIGN_MULTIPLE_SALT_PLACEHOLDER"
    }

    override fun toString(): String = "SignMultipleParams(items=$items)"
}
