/*
 * Runs a started background service that repeatedly syncs one phone number's chat with a server.
 * It pushes unsynced outgoing messages and read receipts, and it stores incoming messages and
 * attachments through the Room DAOs. The companion helpers send start, send and read intents,
 * which onStartCommand turns into poll() calls. Each poll hands pollingRunnable to
 * ChatExecutor.chatIO, and every successful round queues the next one. State is shared through the
 * companion's STATUS, isRequestPending and isRunning, through local broadcasts to UI listeners,
 * and through the unread count kept in shared preferences. Each round first makes sure a ChatInfo
 * exists, and the lastMessageId and lastAttachmentId cursors in that ChatInfo tell the server
 * where to resume.
 */
package com.ut.eld.view.chat.core

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log

import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ut.eld.R
import com.ut.eld.api.MD5
import com.ut.eld.api.body.ChatParams
import com.ut.eld.shared.AbsService
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Validator
import com.ut.eld.view.chat.ChatActivityKt
import com.ut.eld.view.chat.core.model.Attachment
import com.ut.eld.view.chat.core.model.ChatInfo
import com.ut.eld.view.chat.core.model.Message
import com.ut.eld.view.chat.core.network.AttachmentsApi
import com.ut.eld.view.chat.core.network.ChatExecutor
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.chat.core.room.AttachmentDao
import com.ut.eld.view.chat.core.room.ChatInfoDao
import com.ut.eld.view.chat.core.room.MessageDao

import app.notification.ForegroundServiceNotifications

import java.lang.reflect.InvocationTargetException
import java.net.SocketTimeoutException
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.threeten.bp.Clock
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

import com.ut.eld.threading.AppExecutors

/**
 * onCreate only broadcasts STARTING and binds the DAOs. All network work starts from
 * onStartCommand, and onDestroy stops new rounds from being queued.
 */
class ChatService : AbsService() {

    companion object {
        const val ACTION_NEW_MESSAGES = "ACTION_NEW_MESSAGES"
        const val ACTION_SERVICE_LISTENER = "ACTION_SERVICE_LISTENER"
        const val ARG_STATUS = "ARG_STATUS"
        const val ARG_NEW_MESSAGE_TITLE = "ARG_NEW_MESSAGE_TITLE"
        const val ARG_NEW_MESSAGE_DESCRIPTION = "ARG_NEW_MESSAGE_DESCRIPTION"

        private const val NOTIFICATION_ID = 73
        /**
         * Process-wide status. It changes through notifyServiceStatusChanged, and also directly in
         * onStartCommand, where it is set to STARTING without a broadcast. read() checks it so
         * that read requests are dropped unless a sync round has reached RUNNING.
         */
        var STATUS = ServiceStatus.STOPPED
        /**
         * Set true just before the blocking sync call and false after it returns or throws.
         * onStartCommand reads it so that a repeated start intent does not queue another poll
         * while a request is in flight.
         */
        var isRequestPending = false


        /**
         * Uses commit rather than apply, so the write blocks the caller. It is only called from
         * pollingRunnable on the chat executor.
         */
        @SuppressLint("ApplySharedPref")
        @WorkerThread
        private fun saveUnreadCount(context: Context, count: Int) {
            context.getSharedPreferences(CHAT_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(UNREAD_COUNT, count)
                .commit()
        }

        private const val CHAT_PREFS = "CHAT_PREFS"
        private const val UNREAD_COUNT = "UNREAD_COUNT"

        /**
         * Returns an empty string instead of "0", so callers can use the result directly as badge
         * text: a stored 3 gives "3", and 0 or a missing value gives "". onStartCommand relies on
         * isNotEmpty() of this result to decide whether a read round is needed.
         */
        fun getNotReadCount(context: Context): String {
            val unreadCount = context.getSharedPreferences(CHAT_PREFS, Context.MODE_PRIVATE)
                .getInt(UNREAD_COUNT, 0)
            return if (unreadCount > 0) unreadCount.toString() else ""
        }

        /**
         * When the service is not RUNNING, the request is dropped rather than queued. Unread
         * messages are still picked up later by the visible-screen check in pollingRunnable.
         */
        fun read(context: Context) {
            if (STATUS !== ServiceStatus.RUNNING) {
                return
            }

            val intent = Intent(context, ChatService::class.java)
            intent.putExtra(ARG_READ, true)
            context.startService(intent)
        }

        fun send(context: Context) {
            val intent = Intent(context, ChatService::class.java)
            intent.putExtra(ARG_SEND, true)
            context.startService(intent)
        }

        /**
         * A blank phone number reaches onStartCommand as an empty string and makes the service
         * stop itself.
         */
        fun start(context: Context, phoneNo: String) {
            val intent = Intent(context, ChatService::class.java)
            intent.putExtra(ARG_PHONE_NO, phoneNo)
            context.startService(intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ChatService::class.java))
        }

        private const val ARG_PHONE_NO = "ARG_PHONE_NO"
        private const val ARG_SEND = "ARG_SEND"
        private const val ARG_READ = "ARG_READ"
        /**
         * Becomes true on the first start intent and false in onDestroy. While it is true, later
         * start intents do not overwrite phoneNo or uploadAPI.
         */
        var isRunning = false
    }

    /**
     * True while the current round has unsynced messages to push. poll() refuses to queue a new
     * round while it is set. It is volatile because onStartCommand reads it on the main thread
     * while the chat executor writes it.
     */
    @Volatile
    private var isSending = false
    /**
     * Set in onDestroy so that the self-rescheduling poll loop ends, although a round already
     * queued may still run.
     */
    @Volatile
    private var isDestroyed = false
    private lateinit var messageDao: MessageDao
    private lateinit var attachmentDao: AttachmentDao
    private lateinit var chatInfoDao: ChatInfoDao
    /**
     * In-memory copy of the chat's cursors and ids. It is cleared in onDestroy, so a new service
     * instance reloads it from the DB.
     */
    private var chatInfo: ChatInfo? = null
    private lateinit var phoneNo: String
    private lateinit var uploadAPI: AttachmentsApi
    /**
     * One-shot flag set by a read intent. The next round consumes it and marks every unread
     * message from the recipient as read.
     */
    private var readAll: Boolean = false
    /**
     * Stays true until the chat has a lastMessageId, and becomes false after every round that gets
     * past the request. It is passed to ChatParams. While it is true, received messages keep the
     * read flag from the server and raise no unread count or notification.
     */
    private var isAll: Boolean = true


    enum class ServiceStatus {
        STOPPED,
        STARTING,
        RUNNING
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        log("onStartCommand :: onCreate")

        notifyServiceStatusChanged(ServiceStatus.STARTING)
        messageDao = app.database.messageDao()
        attachmentDao = app.database.attachmentDao()
        chatInfoDao = app.database.chatInfoDao()
    }

    override fun onDestroy() {
        super.onDestroy()
        notifyServiceStatusChanged(ServiceStatus.STOPPED)
        isDestroyed = true
        // invalidateChat runs on the network executor instead of the main thread that calls
        // onDestroy.
        AppExecutors.networkIO().execute { RetrofitModule.invalidateChat() }
        isRunning = false
        chatInfo = null
        log("onDestroy")
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {

        // The intent is null when the system restarts the service without an intent to deliver. In
        // that case nothing happens until the next start, send or read intent arrives.
        if (intent != null) {
            if (intent.hasExtra(ARG_PHONE_NO)) {
                if (!isRunning) {
                    isRunning = true
                    // A missing extra becomes "", which takes the stop branch below.
                    phoneNo = intent.getStringExtra(ARG_PHONE_NO) ?: ""
                    log("onStartCommand :: phoneNo $phoneNo")
                    if (phoneNo.isEmpty()) {
                        log("onStartCommand :: failed to start chat! Luck of arguments")
                        stop()
                    } else {
                        uploadAPI = RetrofitModule.getUploadAPI()
                        STATUS = ServiceStatus.STARTING
                        poll()
                    }
                } else if (!isSending && !isRequestPending) {
                    log("onStartCommand :: service running but not sending... Poll!")
                    poll()
                }
            }

            // poll() returns at once while a round is sending. Messages queued during that round
            // are still picked up, because each round reads getNotSyncedMessages afresh.
            if (intent.hasExtra(ARG_SEND)) {
                poll()
            }

            // A read round is triggered only if the stored unread count is above zero.
            if (intent.hasExtra(ARG_READ)) {
                log("READ! getNotReadCount(this) ${getNotReadCount(this)}")
                if (getNotReadCount(this).isNotEmpty()) {
                    readAll = true
                    poll()
                }
            }
        }

        // With this return value, the system redelivers the last intent after it kills the
        // service, so the phone-number extra comes back and the loop restarts.
        return START_REDELIVER_INTENT
    }

    /**
     * Builds a single title and text for a batch of messages. One message gives the sender's name
     * and its text. For example, three messages give the title "Chat" and the text "You received 3
     * messages". The batch is broadcast to in-app listeners first, then shown as a system
     * notification.
     */
    private fun notifyNewMessages(notReadList: MutableList<Message>) {

        if (notReadList.isEmpty()) {
            return
        }

        val intent = Intent(ACTION_NEW_MESSAGES)
        var title = ""
        if (notReadList.size == 1) {
            title = notReadList.lastOrNull()?.senderUser ?: ""
        } else {
            title = "Chat"
        }
        val description = if (notReadList.size == 1)
            Validator.getValidString(notReadList.first().text)
        else
            "You received " + notReadList.size + " messages"
        intent.putExtra(ARG_NEW_MESSAGE_TITLE, title)
        intent.putExtra(ARG_NEW_MESSAGE_DESCRIPTION, description)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        displayNotification(title, description)
    }

    /**
     * Opening the notification starts ChatActivityKt with its declared parent activities
     * underneath it. A fixed NOTIFICATION_ID is used, so each new notification replaces the
     * previous one instead of stacking.
     */
    private fun displayNotification(title: String, txt: String) {
        val resultIntent = Intent(this, ChatActivityKt::class.java)
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addParentStack(ChatActivityKt::class.java)
        stackBuilder.addNextIntent(resultIntent)
        val pendingIntent = stackBuilder.getPendingIntent(
            0,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 201326592
            else PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The channel id comes from ForegroundServiceNotifications.createChannel with high
        // importance, which sets how prominently the system shows these alerts on devices that use
        // channels.
        val builder = NotificationCompat.Builder(
            this,
            ForegroundServiceNotifications.createChannel(
                this,
                NotificationManager.IMPORTANCE_HIGH
            )
        )
        builder.setSmallIcon(R.mipmap.ic_stat_gpstab)
            .setColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setContentTitle(title)
            .setContentIntent(pendingIntent)
            .setContentText(txt)
            .setDefaults(Notification.DEFAULT_ALL)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setVibrate(longArrayOf(1000))
            .setStyle(NotificationCompat.BigTextStyle())
            .setPriority(5)

        builder.setContentIntent(pendingIntent)
        (getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager).notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * Resolves ChatInfo in three steps: the in-memory field, then the DB row for phoneNo, then the
     * contacts request. A response that is not OK, or a null body, stops the service. An exception
     * is only logged and leaves chatInfo null, so the calling round exits and the loop waits for
     * the next intent.
     */
    @WorkerThread
    private fun checkChatInfo() {
        if (chatInfo == null) {
            chatInfo = chatInfoDao.loadForPhoneNo(phoneNo)
            if (chatInfo == null) {
                try {
                    val chatAPI = RetrofitModule.getChatAPI()
                    // The request key is the MD5 of the fixed string concatenated with phoneNo. It
                    // is lower-cased with Locale.US so that the hex digits do not depend on the
                    // device language.
                    val api =
                        MD5.hash("CHAT_CONTACTS_KEY_PLACEHOLDER" + phoneNo)
                            .lowercase(Locale.US)

                    val call = chatAPI.getContacts(phoneNo, api)
                    val contactResponse = call.execute().body()
                    log("checkChatInfo :: request finished -> $contactResponse")

                    if (contactResponse != null && contactResponse.status.isOK()) {
                        // stored in the DB and kept for this run
                        val newChatInfo = contactResponse.toChatInfo(phoneNo)
                        log("checkChatInfo: chatInfo $newChatInfo")
                        chatInfoDao.insert(newChatInfo)
                        chatInfo = newChatInfo
                    } else {
                        val errorMsg = contactResponse?.status?.message
                        log("checkChatInfo :: error -> $errorMsg")
                        stopSelf()
                        stopForeground(true)
                    }
                } catch (e: Exception) {
                    log("checkChatInfo :: $e")
                }
            }
        }
    }

    /**
     * Broadcasts only real changes, so a repeated RUNNING from every round reaches listeners once.
     * STATUS is updated after the broadcast, so listeners get the new value in ARG_STATUS.
     */
    private fun notifyServiceStatusChanged(status: ServiceStatus) {
        if (status == STATUS) {
            return
        }

        val serviceListener = Intent(ACTION_SERVICE_LISTENER)
        serviceListener.putExtra(ARG_STATUS, status)
        LocalBroadcastManager.getInstance(this).sendBroadcast(serviceListener)

        STATUS = status
    }

    /**
     * One sync round. It ensures ChatInfo, builds the request from the cursors, unsynced messages
     * and read ids, applies the response to the DB, and then queues itself again through poll().
     */
    private val pollingRunnable = Runnable {
        // Runs on a separate executor, so the cancel call does not wait behind this round on the
        // chat executor.
        ChatExecutor.killConnectionIO.execute { RetrofitModule.cancelRequests() }
        try {
            // Request time is UTC to the millisecond with no zone suffix. The same string is sent
            // and also used in the checksum, so both must come from this single value.
            val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
            checkChatInfo()
            val chatInfo = this.chatInfo
            // Without chat info from the DB or the contacts call, this run exits and the loop
            // resumes on the next start, send or read intent.
            if (chatInfo == null) {
                log("poll :: exit! No ChatInfo!!!")
                return@Runnable
            }

            val notSyncedMessages = messageDao.getNotSyncedMessages(chatInfo.selfId)
            // Set here, so that send intents arriving during this round do not queue a parallel
            // round.
            isSending = !notSyncedMessages.isNullOrEmpty()
            log("poll : ---------START---------- not synced ${notSyncedMessages?.size}")

            val requestTime = ZonedDateTime.now(Clock.systemUTC()).format(dateFormatter)
            if (isAll) {
                if (chatInfo.lastMessageId.isNotEmpty()) {
                    isAll = false
                }
            }

            val chatParams = ChatParams(isAll)
            chatParams.lastId = chatInfo.lastMessageId
            chatParams.lastAttachmentId = chatInfo.lastAttachmentId
            if (!notSyncedMessages.isNullOrEmpty()) {
                chatParams.messages = ArrayList(notSyncedMessages)
            }

            var unReadList: MutableList<Message>? = null
            // Read receipts are collected when a read was requested or the chat screen is visible.
            // The ids go into readIds, which is cleared only after an OK response, so a failed
            // round sends them again. The local rows are marked read in memory now and saved only
            // after success.
            if (readAll || AbsChatActivity.IS_VISIBLE) {
                readAll = false
                unReadList = messageDao.getNotReadMessages(chatInfo.recipientId)
                if (unReadList.isNotEmpty()) {
                    readIds.addAll(unReadList.map { it.id })
                }
                unReadList.forEach { it.read = true }
            }
            if (readIds.isNotEmpty()) {
                chatParams.readIdsList = readIds
            }

            notifyServiceStatusChanged(ServiceStatus.RUNNING)

            // This flag is cleared on both the success path and the exception path. If it stayed
            // set, start intents would stop nudging the loop.
            isRequestPending = true
            log("poll : ---------WAITING--------")
            log("poll : active connections count ${RetrofitModule.getConnectionsCount()}")
            log("poll : idle connections count ${RetrofitModule.getIdleConnectionsCount()}")
            // The checksum is built over the phone number and the same requestTime that is sent in
            // the call.
            val chatResponse = RetrofitModule.getChatAPI().sync(
                phoneNo,
                requestTime,
                chatParams.buildCheckSum(phoneNo, requestTime),
                chatParams.toRequestBody()
            ).execute().body()
            isRequestPending = false

            // A null body ends the round without re-polling, so the loop waits for the next start,
            // send or read intent.
            if (chatResponse != null) {
                if (chatResponse.status.isOK()) {
                    if (readIds.isNotEmpty()) {
                        readIds.clear()
                    }
                    if (unReadList != null) {
                        messageDao.updateMessages(unReadList)
                        // Stored as zero because every message in unReadList was just saved as
                        // read.
                        saveUnreadCount(this, 0)
                    }

                    if (!notSyncedMessages.isNullOrEmpty()) {
                        notSyncedMessages.forEach { it.needsSync = false }
                        // After a push, the cursor moves to the server's lastId. If messages also
                        // came back, the assignment further down overwrites it with the last
                        // received id.
                        chatInfo.lastMessageId = chatResponse.lastId!!
                        messageDao.updateMessages(notSyncedMessages)
                        log("poll : updated synced messages ${notSyncedMessages.size}")

                        // Uploads run only after their messages have been acknowledged by the
                        // server.
                        uploadAttachments()
                    }

                    val messages = chatResponse.messages
                    val attachments = chatResponse.attachments

                    if (!attachments.isNullOrEmpty()) {
                        log("poll : inserting attachments -> ${attachments.size} into DB")
                        // A null lastAttachmentId resets the cursor to an empty string.
                        chatInfo.lastAttachmentId = chatResponse.lastAttachmentId ?: ""
                        attachmentDao.insertAttachments(attachments)
                        log("poll : insert DONE")
                    }

                    if (!messages.isNullOrEmpty()) {
                        log("poll : inserting messages -> ${messages.size} into DB $messages")

                        // The cursor takes the id of the last element, so the round relies on the
                        // server listing messages in order.
                        chatInfo.lastMessageId = messages.last().id
                        if (!isAll) {
                            messages.forEach { it.read = false }
                        }

                        messageDao.insertMessages(messages)
                        // The badge counts every unread message in the DB from the recipient, but
                        // the notification covers only the messages from this response. For
                        // example, 2 older unread messages plus 1 new one give a badge of 3 and a
                        // notification for 1.
                        if (!AbsChatActivity.IS_VISIBLE && !isAll) {
                            val count = messageDao.getNotReadMessages(chatInfo.recipientId).size
                            saveUnreadCount(this, count)
                            val notReadList = ArrayList<Message>()
                            messages.forEach {
                                if (it.read == false) {
                                    notReadList.add(it)

                                }
                            }
                            notifyNewMessages(notReadList)
                        }
                        log("poll : insert DONE")
                    }

                    // Saves the moved cursors, so a restarted service resumes from them instead of
                    // syncing everything again.
                    chatInfoDao.update(chatInfo)
                    this.chatInfo = chatInfo

                    log("poll : -----------END----------")

                    // Cleared before poll(), because poll() refuses to queue while isSending is
                    // true.
                    isSending = false
                    isAll = false
                    poll()
                } else {
                    log("poll : stop due to an error! -> ${chatResponse.status}")
                    stop()
                }
            }

            // Reached after both branches of the response check. Only the OK branch has already
            // queued the next round.
            isSending = false
            isAll = false
        } catch (e: Exception) {
            isRequestPending = false
            // A timeout counts as the normal end of a round and polls again at once. Any other
            // exception clears isSending and ends the loop until the next intent.
            if (e is SocketTimeoutException) {
                log("poll : exception $e")
                log("poll : -----------END----------")
                poll()
            } else {
                isSending = false
                log("poll : UNEXPECTED exception $e")
            }
        }
    }

    /**
     * Message ids waiting to be reported as read. They are kept across rounds until a sync
     * succeeds.
     */
    private val readIds = arrayListOf<String>()

    /**
     * The only entry point that queues a round. It does nothing while a round is sending or after
     * onDestroy.
     */
    private fun poll() {
        if (isSending || isDestroyed) {
            return
        }
        ChatExecutor.chatIO.execute(pollingRunnable)
    }

    /**
     * Queues one task per attachment that still needs uploading on ChatExecutor.uploadIO, so
     * uploads run apart from the sync loop. The attachment the server returns gets the local id
     * and path copied onto it before the update, so it matches the existing row and keeps pointing
     * at the same file.
     */
    private fun uploadAttachments() {
        val needsSyncList = attachmentDao.getNotSyncedAttachments(true)
        if (!needsSyncList.isNullOrEmpty()) {
            log("uploadAttachments :: " + needsSyncList.size)
            for (attachment: Attachment in needsSyncList) {
                ChatExecutor.uploadIO.execute {

                    log("uploadAttachments :: begin")
                    val file = attachment.localFile()
                    // An attachment without a local file is only logged and stays in the
                    // not-synced list.
                    if (file != null) {
                        val extension = "application/octet-stream"
                        val body: RequestBody = file.asRequestBody(extension.toMediaTypeOrNull())
                        log("uploadAttachments :: $attachment")

                        var messageText = ""
                        try {
                            log("uploadAttachments :: request begin")
                            // The filename goes into a disposition-style value, and the checksum
                            // is the MD5 of the fixed string, phoneNo and messageId.
                            val response = uploadAPI.uploadAttachment(
                                phoneNo, "attachment;filename=" + attachment.fileName,
                                attachment.messageId,
                                MD5.hash("CHAT_UPLOAD_KEY_PLACEHOLDER" + phoneNo + attachment.messageId),
                                body
                            ).execute()
                            log("uploadAttachments :: request accomplished")

                            val serverStatus = response.body()?.status
                            if (serverStatus != null) {
                                log("ServerStatus ${serverStatus.statusCode} ${serverStatus.message}")
                            }

                            val responseAttachment = response.body()?.attachment
                            if (responseAttachment != null) {
                                responseAttachment.localId = attachment.localId
                                responseAttachment.localPath = attachment.localPath

                                log("uploadAttachments :: compare local ids -> ${attachment.id} and server id ${responseAttachment.id}")

                                log("uploadAttachments :: responseAttachment $responseAttachment")
                                attachmentDao.updateAttachment(responseAttachment)
                                log("uploadAttachments :: updated db attachment")
                            }
                            // only failures are logged below
                            return@execute
                        } catch (e: InvocationTargetException) {
                            messageText =
                                "uploadAttachments :: exception uploading file! ${e.cause?.message}, ${e.cause?.stackTrace}"
                        } catch (e: Exception) {
                            messageText =
                                "uploadAttachments :: exception uploading file! ${e.message}, file!${e.stackTrace}"
                        }
                        log(messageText)
                    } else {
                        log("uploadAttachments :: no local file!!! Delete.")
                    }
                }
            }
        }
    }

    /**
     * Every line goes to the chat log file with a home-time timestamp and to logcat with the
     * thread id, so main-thread and executor work can be told apart.
     */
    private fun log(msg: String) {
        val now = DateTimeUtil.homeTimeNow()
        Logger.writeToFile(
            false,
            "[${now.toString("dd-MM-yy HH:mm:ss ")}] :: $msg",
            "eld-chat-log.txt"
        )
        Log.d("ChatService", "[${Thread.currentThread().id}] :: $msg")
    }

}
