/*
 * Maps a chat message between its Simple XML form and the app's Message model. toMessage turns a
 * received item into a Message, and of copies a Message's fields into an item before it is sent.
 * Every element is optional, so a missing one keeps its empty, false or zero default.
 */
package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.Message
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A chat message as it travels in chat/sync (both ways): the app keeps it as a [Message].
 */
@Root(name = "item", strict = false)
class ChatMessageItem {
    @field:Element(name = "id", required = false)
    var id: String = ""

    @field:Element(name = "recipientid", required = false)
    var recipientId: String = ""

    @field:Element(name = "senderid", required = false)
    var senderId: String = ""

    @field:Element(name = "sender", required = false)
    var sender: String = ""

    @field:Element(name = "senderuserid", required = false)
    var senderUserId: String = ""

    @field:Element(name = "senderuser", required = false)
    var senderUser: String = ""

    /**
     * data = true writes the text as CDATA, so markup characters in a message pass through without
     * escaping.
     */
    @field:Element(name = "text", required = false, data = true)
    var text: String = ""

    /** When it was sent, ISO-8601 UTC. */
    @field:Element(name = "date", required = false)
    var date: String = ""

    @field:Element(name = "read", required = false)
    var read: Boolean = false

    @field:Element(name = "attachmentscount", required = false)
    var attachmentsCount: Int = 0

    /**
     * The Message constructor takes only the id, recipient, text, date and attachment count, so
     * the sender fields and the read flag are set afterwards.
     */
    fun toMessage(): Message = Message(id, recipientId, text, date, attachmentsCount).also {
        it.sender = sender
        it.senderId = senderId
        it.senderUser = senderUser
        it.senderUserId = senderUserId
        it.read = read
    }

    companion object {
        /**
         * Copies the same ten fields that toMessage reads back, so the two directions stay in step
         * when a field is added.
         */
        fun of(message: Message): ChatMessageItem = ChatMessageItem().also {
            it.id = message.id
            it.recipientId = message.recipientId
            it.senderId = message.senderId
            it.sender = message.sender
            it.senderUserId = message.senderUserId
            it.senderUser = message.senderUser
            it.text = message.text
            it.date = message.date
            it.read = message.read
            it.attachmentsCount = message.attachmentsCount
        }
    }
}
