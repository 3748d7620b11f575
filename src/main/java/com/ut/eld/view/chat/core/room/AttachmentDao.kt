/*
 * Stores and updates attachment rows, lists them by sync flag and wipes the table.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ut.eld.view.chat.core.model.Attachment

@Dao
interface AttachmentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAttachments(attachments: List<Attachment>)

    @Update
    fun updateAttachment(attachment: Attachment)

    /**
     * Pass true for attachments still waiting to be uploaded and false for those already on the
     * server.
     */
    @Query("SELECT * FROM attachments WHERE needSync = :needSync")
    fun getNotSyncedAttachments(needSync: Boolean): List<Attachment>

    @Query("DELETE FROM attachments")
    fun clear()
}
