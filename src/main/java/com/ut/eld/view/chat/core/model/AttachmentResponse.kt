package com.ut.eld.view.chat.core.model

import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.ChatAttachmentItem
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Answer to chat/upload: the server's copy of the uploaded file (`<attachment>`).
 */
@Root(name = "response", strict = false)
class AttachmentResponse : BaseEldResponse() {

    @field:Element(name = "attachment", required = false)
    private var item: ChatAttachmentItem? = null

    /** The item as an [Attachment]; callers set its local fields before storing it. */
    val attachment: Attachment? by lazy { item?.toAttachment() }

    override fun toString(): String = "AttachmentResponse(status=$status, attachment=$attachment)"
}
