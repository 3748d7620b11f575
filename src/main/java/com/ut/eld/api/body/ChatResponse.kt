package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.Attachment
import com.ut.eld.view.chat.core.model.Message
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Answer to chat/sync: the id of the newest message the server holds (the driver's sent messages
 * included), and the messages and attachments newer than the ids the request named.
 */
@Root(name = "response", strict = false)
class ChatResponse : BaseEldResponse() {

    @field:Element(name = "lastid", required = false)
    var lastId: String? = null

    @field:Element(name = "lastattachmentid", required = false)
    var lastAttachmentId: String? = null

    @field:ElementList(name = "messages", entry = "item", required = false)
    private var messageItems: ArrayList<ChatMessageItem>? = null

    @field:ElementList(name = "attachments", entry = "item", required = false)
    private var attachmentItems: ArrayList<ChatAttachmentItem>? = null

    val messages: ArrayList<Message>? by lazy { messageItems?.mapTo(ArrayList()) { it.toMessage() } }

    val attachments: ArrayList<Attachment>? by lazy { attachmentItems?.mapTo(ArrayList()) { it.toAttachment() } }
}
