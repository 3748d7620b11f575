package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.Message
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * chat/sync/{phone}: the newest message and attachment ids the app holds (all=true asks for the
 * whole history), the driver's new messages and the ids of the messages the driver has read.
 */
@Root(name = "request")
class ChatParams(isAll: Boolean) : XmlParam() {

    @field:Element(name = "all")
    var isAll: Boolean = isAll

    @field:Element(name = "lastid", required = false)
    var lastId: String = ""

    @field:Element(name = "lastattachmentid", required = false)
    var lastAttachmentId: String = ""

    @field:ElementList(name = "messages", entry = "item", required = false)
    private var messageItems: ArrayList<ChatMessageItem>? = null

    /** The driver's new messages (sent as their text and local id). */
    var messages: ArrayList<Message>? = null
        set(value) {
            field = value
            messageItems = value?.mapTo(ArrayList()) { ChatMessageItem.of(it) }
        }

    @field:ElementList(name = "read", entry = "item", required = false)
    var readIdsList: List<String>? = null

    init {
        salt = "CHAT_SYNC_SALT_PLACEHOLDER"
    }

    /** Over the phone number, the request time and the body. */
    override fun buildCheckSum(vararg args: String): String =
        super.buildCheckSum(*args, toXmlString())
}
