package com.ut.eld.view.chat.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ut.eld.view.chat.core.model.ChatInfo
import com.ut.eld.view.chat.core.model.MessageWithAttachments
import com.ut.eld.view.chat.core.room.MessageWithAttachmentsDao

class ChatViewModel : ViewModel() {

    /** The messages between this device and the chat's recipient, oldest first, kept current. */
    fun getData(
        chatInfo: ChatInfo,
        dao: MessageWithAttachmentsDao
    ): LiveData<List<MessageWithAttachments>> =
        dao.observeChat(chatInfo.selfId, chatInfo.recipientId)
}
