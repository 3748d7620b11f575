package com.ut.eld.view.chat

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.shared.Pref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The chat with the dispatcher from the main screen's drawer: what the driver writes and the photo
 * he attaches reach the server through ChatService, and the dispatcher's reply comes back as a
 * notification that opens the chat, which shows it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatActivityKtTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private var run: StartRun? = null

    @Before
    fun setUp() {
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        run?.stopServices()
    }

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The texts of the messages jsmith (driver 101) sent, as the server keeps them. */
    private fun sentToServer() = Regex("<message [^>]*from=\"101\"[^>]*>([^<]*)</message>")
        .findAll(server.state()).map { it.groupValues[1] }.toList()

    private fun dispatcherWrites(text: String) {
        (URL("${server.url}/admin/message?username=jsmith").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write(text.toByteArray()) }
            assertEquals(200, responseCode)
        }
    }

    private fun chatTexts(run: StartRun) =
        (run.view<RecyclerView>(R.id.list).adapter as ChatAdapter).currentList.map { it.message.text }

    @Test
    fun messagesAndAPhotoReachTheServer_theReplyShowsAsANotificationThatOpensTheChat() {
        val run = StartRun().toMainWithVehicle().also { run = it }
        // The phone's network comes up: the chat service starts and learns who the driver talks to.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        run.follow(90_000) { io { app.database.chatInfoDao().loadForPhoneNo(Pref.getPhoneNo()) } != null }

        run.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_messages, 0)
        run.follow(10_000) { run.current is ChatActivityKt }
        // A message of blanks is not sent.
        run.type(R.id.etMessage, "   ")
        run.click(R.id.btnSend)
        run.type(R.id.etMessage, "Loaded, leaving Joliet")
        run.click(R.id.btnSend)
        run.follow(90_000) { sentToServer().isNotEmpty() }
        assertEquals(listOf("Loaded, leaving Joliet"), sentToServer())

        // The second message carries a photo from the gallery.
        run.type(R.id.etMessage, "Seal number on the photo")
        run.click(R.id.btnAttach)
        val photo = File(app.cacheDir, "seal.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(run.current).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Uploaded, the photo's row takes the server's id.
        run.follow(90_000) { io { app.database.attachmentDao().getNotSyncedAttachments(false) }.any { it.id.isNotEmpty() } }
        assertEquals(listOf("Loaded, leaving Joliet", "Seal number on the photo"), sentToServer())
        assertTrue(server.state(), Regex("<attachment [^>]*size=\"${photo.length()}\"").containsMatchIn(server.state()))
        run.show()

        // The driver leaves the chat and the dispatcher answers.
        run.back()
        dispatcherWrites("Thanks, drive safe")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val fromDispatcher = { notifications.allNotifications.filter { it.extras.getString(Notification.EXTRA_TITLE) == "Prairie Dispatch" } }
        run.follow(90_000) { fromDispatcher().isNotEmpty() }
        val notification = fromDispatcher().single()
        assertEquals("Thanks, drive safe", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        notification.contentIntent.send()
        run.follow(10_000) { run.current is ChatActivityKt && "Thanks, drive safe" in chatTexts(run) }
        assertEquals(listOf("Loaded, leaving Joliet", "Seal number on the photo", "Thanks, drive safe"), chatTexts(run))
        assertTrue(run.show().contains("Thanks, drive safe"))
    }
}
