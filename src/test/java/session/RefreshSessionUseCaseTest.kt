package session

import com.ut.eld.App
import com.ut.eld.ServerDriver
import com.ut.eld.shared.Pref
import duty.DutyStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** A session is renewed with the stored credentials; one the server refuses is logged off and closed. */
@RunWith(RobolectricTestRunner::class)
class RefreshSessionUseCaseTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val io = Executors.newSingleThreadExecutor()

    @After
    fun tearDown() = io.shutdown()

    private fun <T> onIo(block: () -> T): T = io.submit(block).get()

    private fun logIn() = driver.logIn(null)

    /** The driver logs on on another device, forcing this one's session closed. */
    private fun logOnElsewhere() = (URL("${server.url}/api/eld/session/v2/logon").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true
        setRequestProperty("GpsTab-Device-Id", "other-tablet")
        outputStream.write("<logon><username>jsmith</username><password>Haul2024!</password><isforce>true</isforce></logon>".toByteArray())
        inputStream.readBytes().decodeToString()
    }

    @Test
    fun refresh_renewsWithTheStoredCredentials_aRefusedLogonRecordsALogoffAndClosesTheSession() {
        val refresh = app.refreshSessionUseCase
        assertFalse(refresh.shouldRefreshSession())
        onIo { logIn() }
        val first = app.sessionDataUseCase.getSessionId()
        // a new session is not due for renewal yet
        assertFalse(refresh.shouldRefreshSession())
        // nothing left unsent, so the sync a renewal starts sends nothing with the session closed below
        assertTrue(onIo { runBlocking { app.eldEventsRepository.sync() } })

        onIo { refresh.refreshSession("events/log") }
        // a renewal that another of the app's requests started meanwhile stands for this one: it is waited for
        val renewing = System.currentTimeMillis() + 30_000
        while ((refresh.isRefreshing() || app.sessionDataUseCase.getSessionId() == first) && System.currentTimeMillis() < renewing) Thread.sleep(20)
        val renewed = app.sessionDataUseCase.getSessionId()
        assertNotEquals(first, renewed)
        val state = server.state()
        fun session(id: String) = Regex("<session [^>]*\\bid=\"$id\"[^>]*>").find(state)?.value.orEmpty()
        assertTrue(state, session(renewed).contains("open=\"true\""))
        assertTrue(state, session(first).contains("closed=\"logon on this device\""))
        assertFalse(refresh.isRefreshing())

        // logged on on another tablet: this one's logon is refused (ConcurrentLogon)
        assertTrue(logOnElsewhere().contains("<sessionid>"))
        onIo { refresh.refreshSession("events/log") }
        val deadline = System.currentTimeMillis() + 10_000
        while (app.sessionDataUseCase.hasSession() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("", Pref.getSessionId())
        assertEquals(DutyStatus.SessionLogoff, onIo { app.database.eldEventsDao().findAllByDriverId(101, DutyStatus.SessionLogoff) }.single().type)
        assertFalse(refresh.shouldRefreshSession())
    }
}
