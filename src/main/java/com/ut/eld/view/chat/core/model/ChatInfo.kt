package com.ut.eld.view.chat.core.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The chat of one phone number: who this device is (self) and who it talks to (recipient), and
 * the last message and attachment ids already received.
 */
@Entity(tableName = "chat_info")
data class ChatInfo(
    @PrimaryKey
    var phoneNo: String = "",
    var selfId: String = "",
    var selfName: String = "",
    var recipientId: String = "",
    var lastMessageId: String = "",
    var lastAttachmentId: String = "",
)
