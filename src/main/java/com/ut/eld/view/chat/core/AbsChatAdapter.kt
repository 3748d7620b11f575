/*
 * Gives chat screens a ListAdapter whose diff matches rows by message id, so an updated message
 * redraws in place instead of being removed and inserted.
 */
package com.ut.eld.view.chat.core

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.view.chat.core.model.MessageWithAttachments

/** Base list of a chat screen; subclasses supply the rows. */
abstract class AbsChatAdapter :
    ListAdapter<MessageWithAttachments, RecyclerView.ViewHolder>(DIFF) {

    /**
     * True while no list has been submitted or the submitted list is empty.
     */
    fun isEmpty(): Boolean = itemCount == 0

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<MessageWithAttachments>() {
            override fun areItemsTheSame(
                oldItem: MessageWithAttachments,
                newItem: MessageWithAttachments
            ) = oldItem.message.id == newItem.message.id

            // Compares the whole row: for these data classes, their constructor properties and the
            // attachment list.
            override fun areContentsTheSame(
                oldItem: MessageWithAttachments,
                newItem: MessageWithAttachments
            ) = oldItem == newItem
        }
    }
}
