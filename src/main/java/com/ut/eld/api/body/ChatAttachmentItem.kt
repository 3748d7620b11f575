package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.Attachment
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A chat attachment as chat/sync and chat/upload name it: the app keeps it as an [Attachment].
 */
@Root(name = "attachment", strict = false)
class ChatAttachmentItem {
    @field:Element(name = "id", required = false)
    var id: String = ""

    @field:Element(name = "messageid", required = false)
    var messageId: String = ""

    @field:Element(name = "filename", required = false)
    var fileName: String = ""

    /** MIME type. */
    @field:Element(name = "type", required = false)
    var type: String = ""

    @field:Element(name = "size", required = false)
    var size: Long = 0

    fun toAttachment(): Attachment = Attachment(id, messageId, fileName, type, size)
}
