/*
 * Reads and writes the chat row of each phone number. Insert replaces a row with the same phone
 * number, while update changes only a row that is already present.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ut.eld.view.chat.core.model.ChatInfo

@Dao
interface ChatInfoDao {
    @Query("SELECT * FROM chat_info WHERE phoneNo = :phoneNo LIMIT 1")
    fun loadForPhoneNo(phoneNo: String): ChatInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(chatInfo: ChatInfo)

    @Update
    fun update(chatInfo: ChatInfo)

    @Query("DELETE FROM chat_info")
    fun clear()
}
