package com.ut.eld.view.chat.core.model

import androidx.room.Embedded
import androidx.room.Relation

/** A chat message with the attachments that point at it. */
data class MessageWithAttachments(
    @Embedded
    val message: Message,
    @Relation(parentColumn = "id", entityColumn = "messageId")
    val attachments: List<Attachment>,
)
