package com.ut.eld.view.chat.core.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.ut.eld.view.chat.core.model.MessageWithAttachments

@Dao
interface MessageWithAttachmentsDao {
    /** The messages either side of the chat wrote (by sender id), with their attachments, oldest first. */
    @Transaction
    @Query("SELECT * FROM messages WHERE senderId IN (:selfId, :recipientId) ORDER BY date")
    fun observeChat(selfId: String, recipientId: String): LiveData<List<MessageWithAttachments>>
}
