/*
 * Base chat screen that loads the chat for the subclass's phone number, shows its messages and
 * saves outgoing ones. On creation it opens the local database, registers a local broadcast
 * receiver for chat service status, and loads chat info on a background executor. Once chat info
 * exists and the adapter is empty, it attaches the view model's message list to the adapter on the
 * UI thread. Sending writes attachment and message rows marked for sync, then asks ChatService to
 * send. A static flag records whether a chat screen is in the foreground.
 */
package com.ut.eld.view.chat.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ut.eld.databinding.ActivityChatBinding
import com.ut.eld.view.AbsEldActivity
import com.ut.eld.view.chat.core.model.Attachment
import com.ut.eld.view.chat.core.model.ChatInfo
import com.ut.eld.view.chat.core.model.Message
import com.ut.eld.view.chat.core.network.ChatExecutor
import com.ut.eld.view.chat.core.room.EldDatabase
import java.io.File
import java.util.UUID
import org.threeten.bp.Clock
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

abstract class AbsChatActivity :
    AbsEldActivity<ActivityChatBinding>(ActivityChatBinding::inflate) {

    /**
     * Set only once, from the chatIO thread in getInitialData, and only after a record exists for
     * phoneNumber; while it is null, sendMessage does nothing.
     */
    protected var chatInfo: ChatInfo? = null

    private var viewModel: ChatViewModel? = null
    private lateinit var database: EldDatabase
    private var serviceReceiver: BroadcastReceiver? = null

    abstract val adapter: AbsChatAdapter?

    abstract val phoneNumber: String

    /**
     * Both the sender id and the sender name must match, so a message carrying the right id but
     * another name does not count as our own.
     */
    fun isMyMessage(message: Message) =
        message.senderId == chatInfo?.selfId && message.sender == chatInfo?.selfName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IS_VISIBLE = true
        database = EldDatabase.instance(this)
        // The receiver is registered here and unregistered in onDestroy, where any exception from
        // unregistering is ignored.
        registerServiceReceiver()
        getInitialData()
    }

    override fun onDestroy() {
        super.onDestroy()
        IS_VISIBLE = false
        try {
            if (serviceReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver!!)
            }
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        IS_VISIBLE = false
    }

    override fun onResume() {
        super.onResume()
        IS_VISIBLE = true
    }

    open fun sendMessage(txt: String, vararg files: File?) {
        if (chatInfo == null) return

        // A call with blank text and at least one file is kept, even when every file is null; in
        // that case a message with empty text and no attachments is saved.
        if (txt.isBlank() && files.isEmpty()) return

        // UTC time to the millisecond with no zone suffix, for example "T14:05:09.123".
        val isoTimeNow =
            ZonedDateTime.now(Clock.systemUTC()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"))
        val newMessageId = UUID.randomUUID().toString()

        // The attachment count starts at files.size, nulls included, and is replaced below by the
        // number of non-null files: ("hi", f1, null) starts at 2 and ends at 1.
        val message = Message(
            newMessageId,
            chatInfo!!.recipientId,
            txt.trim(),
            isoTimeNow,
            files.size
        ).apply {
            sender = chatInfo!!.selfName
            senderId = chatInfo!!.selfId
            senderUser = chatInfo!!.selfName
            senderUserId = chatInfo!!.selfId
            needsSync = true
        }

        val attachments = mutableListOf<Attachment>()

        if (files.isNotEmpty()) {
            files.forEach { file ->
                file?.let {
                    // Each non-null file gets its own random id and is linked to the message by
                    // newMessageId.
                    val newAttachmentId = UUID.randomUUID().toString()
                    val attachment = Attachment(
                        newAttachmentId,
                        newMessageId,
                        it.name,
                        "Image",
                        0
                    ).apply {
                        this.localPath = it.absolutePath
                        needSync = true
                    }
                    attachments.add(attachment)
                }
            }
            message.attachmentsCount = attachments.size
        }

        // Attachments are inserted before their message, both on the upload executor, and
        // ChatService.send runs only after both inserts return.
        ChatExecutor.uploadIO.execute {
            database.attachmentDao().insertAttachments(attachments)
            database.messageDao().insertMessage(message)
            Log.d("AbsChatActivity", "database insert DONE!")
            ChatService.send(this)
        }
    }

    abstract fun onChatFailedToStart()

    /**
     * Runs on the chatIO executor. ChatService.read fires only the first time chatInfo goes from
     * null to set. The list is attached only when the adapter is empty, and the null check on
     * viewModel keeps repeated calls from adding a second observer.
     */
    private fun getInitialData() {
        ChatExecutor.chatIO.execute {
            val newChatInfo = database.chatInfoDao().loadForPhoneNo(phoneNumber)
            if (chatInfo == null && newChatInfo != null) {
                ChatService.read(this)
                chatInfo = newChatInfo
            }

            Log.d("AbsChatActivity", "ui chatInfo : $newChatInfo")

            if (newChatInfo != null && adapter != null) {
                if (adapter!!.isEmpty()) {
                    runOnUiThread {
                        if (viewModel == null) {
                            viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
                            viewModel!!.getData(newChatInfo, database.messagesWithAttachmentsDao())
                                .observe(this) { list ->
                                    Log.d("AbsChatActivity", "submit list ${list.size}")
                                    adapter?.submitList(list)
                                }
                        }
                    }
                }
            }
        }
    }

    private fun registerServiceReceiver() {
        serviceReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Log.d("AbsChatActivity", "onReceive")
                // RUNNING reloads data only if the adapter has no items yet; STOPPED reports
                // failure to the subclass; any other status is ignored.
                if (intent != null && intent.hasExtra("ARG_STATUS")) {
                    val status = intent.getSerializableExtra("ARG_STATUS")
                    if (status == ChatService.ServiceStatus.RUNNING) {
                        if (adapter != null && adapter!!.itemCount == 0) {
                            getInitialData()
                        }
                    } else if (status == ChatService.ServiceStatus.STOPPED) {
                        onChatFailedToStart()
                    }
                }
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(
            serviceReceiver!!,
            IntentFilter("ACTION_SERVICE_LISTENER")
        )

        Log.d("AbsChatActivity", "registerServiceReceiver :: registered")
    }

    companion object {
        /**
         * One flag shared by every chat screen in the process; whichever lifecycle callback ran
         * last decides its value.
         */
        var IS_VISIBLE: Boolean = false
    }
}
