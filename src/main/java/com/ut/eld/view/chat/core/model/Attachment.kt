package com.ut.eld.view.chat.core.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.File

/**
 * A file sent with a chat message. Rows are keyed by `localId`, so the server's copy (with the
 * server's `id`) replaces the local row when it carries the same `localId`.
 */
@Entity(tableName = "attachments")
data class Attachment(
    var id: String = "",
    var messageId: String = "",
    var fileName: String = "",
    var type: String = "",
    var size: Long = 0,
) {
    @PrimaryKey(autoGenerate = true)
    var localId: Long = 0
    var localPath: String? = null
    var needSync: Boolean = false

    /** The local file, or null when there is none on this device. */
    @Ignore
    fun localFile(): File? = localPath?.let { File(it) }?.takeIf { it.exists() }
}
