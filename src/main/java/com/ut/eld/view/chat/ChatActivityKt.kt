package com.ut.eld.view.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.R
import com.ut.eld.shared.Pref
import com.ut.eld.toFile
import com.ut.eld.view.chat.core.AbsChatActivity
import java.io.File

/**
 * Chat of the driver's phone number with the dispatcher: the messages, a field to write in, a
 * button that attaches an image and one that sends. ChatService syncs them with the server.
 */
class ChatActivityKt : AbsChatActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChatActivityKt::class.java))
        }
    }

    override val adapter = ChatAdapter(::isMyMessage)

    override val phoneNumber: String
        get() = Pref.getPhoneNo()

    /** The picked image is copied into the app's cache and sent with the text typed so far. */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(::copyToCache)?.let { send(it) }
    }

    override fun onInit() {
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.list.adapter = adapter
        // The newest message, at the bottom, stays in sight.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                binding.list.scrollToPosition(adapter.itemCount - 1)
            }
        })
        binding.btnSend.setOnClickListener { send() }
        binding.btnAttach.setOnClickListener { pickImage.launch("image/*") }
    }

    private fun send(vararg files: File?) {
        sendMessage(binding.etMessage.text.toString(), *files)
        // Until the chat is known nothing is sent, and the text stays for another try.
        if (chatInfo != null) {
            binding.etMessage.text = null
        }
    }

    private fun copyToCache(uri: Uri): File? {
        val file = File(File(cacheDir, "chat").apply { mkdirs() }, "IMG_${System.currentTimeMillis()}.jpg")
        contentResolver.openInputStream(uri)?.toFile(file.absolutePath) ?: return null
        return file
    }

    override fun onChatFailedToStart() {
        Toast.makeText(this, R.string.chat_unavailable, Toast.LENGTH_LONG).show()
        finish()
    }
}
