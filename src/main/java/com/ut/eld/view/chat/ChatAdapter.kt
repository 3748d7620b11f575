/*
 * Binds each row from the ListAdapter base to one inflated message layout, picking side and bubble
 * colour through the isMine callback the screen passes in. Rows are recycled, so every bind resets
 * each view it touches, the attachment strip included, before filling it.
 */
package com.ut.eld.view.chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ut.eld.R
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.UrlHelper
import com.ut.eld.view.chat.core.AbsChatAdapter
import com.ut.eld.view.chat.core.model.Message
import com.ut.eld.view.chat.core.model.MessageWithAttachments
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The chat's messages: the driver's own at the right, the dispatcher's at the left, each with its
 * sender, its time in home terminal time, its text and its images.
 */
class ChatAdapter(private val isMine: (Message) -> Boolean) : AbsChatAdapter() {

    /**
     * Holders are anonymous and cache nothing, so each bind looks its views up by id again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false)
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val view = holder.itemView
        val mine = isMine(item.message)
        (view as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
        view.findViewById<View>(R.id.bubble).setBackgroundColor(
            ContextCompat.getColor(view.context, if (mine) R.color.chat_mine else R.color.chat_theirs)
        )
        view.findViewById<TextView>(R.id.tvInfo).text =
            view.context.getString(R.string.chat_message_info, item.message.senderUser, time(item.message.date))
        view.findViewById<TextView>(R.id.tvText).apply {
            text = item.message.text
            // An image-only message hides the text view instead of leaving an empty line above its
            // pictures.
            visibility = if (item.message.text.isEmpty()) View.GONE else View.VISIBLE
        }
        val images = view.findViewById<LinearLayout>(R.id.attachments)
        // A recycled row still holds the images of the message it showed before; clearing first
        // keeps them from piling up across binds.
        images.removeAllViews()
        item.attachments.forEach { attachment ->
            val image = LayoutInflater.from(view.context).inflate(R.layout.item_chat_image, images, false) as ImageView
            images.addView(image)
            // A picture sent from here is shown from its file; one from the server is fetched.
            Glide.with(image).load(attachment.localFile() ?: UrlHelper.getPreviewUrl(attachment)).into(image)
        }
    }

    /**
     * The stored date is read as a UTC time and shown in the home terminal zone, so 14:30 UTC in a
     * zone five hours behind shows as 09:30. Any failure, such as a date that does not parse,
     * shows the raw string instead of breaking the row.
     */
    private fun time(date: String): String = runCatching {
        DateTime(date, DateTimeZone.UTC).withZone(DateTimeUtil.getHomeTerminalTimeZone()).toString("MMM dd HH:mm")
    }.getOrDefault(date)
}
