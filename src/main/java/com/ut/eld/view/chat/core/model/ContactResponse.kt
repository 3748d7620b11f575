/*
 * Simple XML fills this from the contacts answer, and toChatInfo condenses it into the stored
 * ChatInfo row for one phone number. Only ids and the self name are kept; time zone data is
 * dropped. Missing elements leave nulls or empty strings instead of failing the parse.
 */
package com.ut.eld.view.chat.core.model

import com.ut.eld.api.body.BaseEldResponse
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to chat/contacts: who this phone is (`<self>`) and who it may write to
 * (`<recipients><item>`); the first recipient is the chat partner.
 */
@Root(name = "response", strict = false)
class ContactResponse : BaseEldResponse() {

    @field:Element(name = "self", required = false)
    var self: Contact? = null

    @field:ElementList(name = "recipients", entry = "item", required = false)
    var recipients: ArrayList<Contact>? = null

    /**
     * A missing self or an empty recipients list gives empty ids, not null, and the ChatInfo is
     * still built.
     */
    fun toChatInfo(phoneNo: String): ChatInfo = ChatInfo(
        phoneNo = phoneNo,
        selfId = self?.id.orEmpty(),
        selfName = self?.name.orEmpty(),
        recipientId = recipients?.firstOrNull()?.id.orEmpty()
    )

    override fun toString(): String = "ContactResponse(status=$status, self=$self, recipients=$recipients)"

    /**
     * With strict off, a contact may carry extra elements without failing the parse.
     */
    @Root(strict = false)
    class Contact {
        @field:Element(name = "id", required = false)
        var id: String = ""

        @field:Element(name = "name", required = false)
        var name: String = ""

        @field:Element(name = "timezone", required = false)
        var timezone: String = ""

        /** Minutes from UTC. */
        @field:Element(name = "utc_offset", required = false)
        var utcOffset: Int = 0

        override fun toString(): String = "Contact(id=$id, name=$name)"
    }
}
