package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ut.eld.view.chat.core.model.Message

@Dao
interface MessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(message: Message)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessages(messages: List<Message>)

    @Update
    fun updateMessages(messages: List<Message>)

    /** Messages this sender wrote here that are not sent yet, oldest first. */
    @Query("SELECT * FROM messages WHERE senderId = :selfId AND needsSync = 1 ORDER BY date")
    fun getNotSyncedMessages(selfId: String): MutableList<Message>

    /** Messages from this contact (sent to us by them) that are not read yet, oldest first. */
    @Query("SELECT * FROM messages WHERE senderId = :recipientId AND read = 0 ORDER BY date")
    fun getNotReadMessages(recipientId: String): MutableList<Message>

    @Query("DELETE FROM messages")
    fun clear()
}
