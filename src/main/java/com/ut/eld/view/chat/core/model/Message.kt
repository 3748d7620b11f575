package com.ut.eld.view.chat.core.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A chat message. `needsSync` marks a message written here and not yet sent; `read` is false for
 * a received message the driver has not seen.
 */
@Entity(tableName = "messages")
data class Message(
    @PrimaryKey
    var id: String = "",
    var recipientId: String = "",
    var text: String = "",
    var date: String = "",
    var attachmentsCount: Int = 0,
) {
    var sender: String = ""
    var senderId: String = ""
    var senderUser: String = ""
    var senderUserId: String = ""
    var needsSync: Boolean = false
    var read: Boolean = true
}
