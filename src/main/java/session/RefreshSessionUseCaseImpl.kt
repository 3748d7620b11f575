package session

import app.event.EventRepository
import com.ut.eld.RealmProvider
import com.ut.eld.data.db.DBManager
import com.ut.eld.enums.ResponseStatus
import com.ut.eld.shared.Pref
import com.ut.eld.view.Loggable
import duty.DutyStatus
import eventsusecase.LogEldEventUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import sessiondata.SessionDataUseCase
import java.util.concurrent.TimeUnit

/**
 * A session is renewed once it has been in use for [SESSION_TTL_MS] (counted from when this
 * process first saw its id): the driver's stored credentials are sent to session/v2/logon again
 * and the new session id replaces the old one, after which events left unsent are synced.
 * When the server refuses the logon (credentials no longer valid, the driver logged on elsewhere,
 * the session or user closed) the session is closed: a SessionLogoff event is recorded and the
 * app session ends. When the server can't be reached the session is kept and tried again after
 * [RETRY_MS].
 */
class RefreshSessionUseCaseImpl(
    private val api: RefreshSessionApi,
    private val sessionDataUseCase: SessionDataUseCase,
    private val logEldEventUseCase: LogEldEventUseCase,
    private val eventRepository: EventRepository,
    private val closeAppSessionUseCase: CloseAppSessionUseCase,
) : RefreshSessionUseCase, Loggable {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var refreshingThread: Thread? = null

    @Volatile
    private var trackedSessionId: String = ""

    @Volatile
    private var dueAt: Long = Long.MAX_VALUE

    override fun shouldRefreshSession(): Boolean {
        if (!sessionDataUseCase.hasSession()) return false
        if (Thread.currentThread() === refreshingThread) return false
        val sessionId = sessionDataUseCase.getSessionId()
        synchronized(this) {
            if (sessionId != trackedSessionId) {
                trackedSessionId = sessionId
                dueAt = System.currentTimeMillis() + SESSION_TTL_MS
            }
        }
        return refreshingThread != null || System.currentTimeMillis() >= dueAt
    }

    override fun isRefreshing(): Boolean = refreshingThread != null

    override fun refreshSession(path: String) {
        synchronized(this) {
            if (refreshingThread != null) return
            refreshingThread = Thread.currentThread()
        }
        var outcome = Outcome.Retry
        try {
            outcome = renew(path)
        } catch (t: Throwable) {
            logToFile("[SESSION_REFRESH] failed: $t")
        } finally {
            synchronized(this) {
                trackedSessionId = sessionDataUseCase.getSessionId()
                dueAt = System.currentTimeMillis() + if (outcome == Outcome.Renewed) SESSION_TTL_MS else RETRY_MS
                refreshingThread = null
            }
        }
        // Runs after the waiting requests are let go: both steps may send requests themselves.
        when (outcome) {
            Outcome.Renewed -> scope.launch {
                runCatching { eventRepository.sync() }.onFailure { logToFile("[SESSION_REFRESH] sync failed: $it") }
            }
            Outcome.Refused -> scope.launch {
                runCatching {
                    logEldEventUseCase.logEvent(DutyStatus.SessionLogoff, DateTime.now(DateTimeZone.UTC))
                }.onFailure { logToFile("[SESSION_REFRESH] logoff event not logged: $it") }
                closeAppSessionUseCase()
            }
            Outcome.Retry -> Unit
        }
    }

    private fun renew(path: String): Outcome {
        val driverId = sessionDataUseCase.getUserId()
        val credentials = storedCredentials(driverId)
        if (credentials == null) {
            logToFile("[SESSION_REFRESH] ($path) no stored credentials for driver $driverId; session kept")
            return Outcome.Retry
        }
        val resource = api.logOn(credentials.first, credentials.second, "")
        val status = resource.serverStatus?.status
        val newSessionId = resource.data?.sessionId.orEmpty()
        logToFile("[SESSION_REFRESH] ($path) driver $driverId -> $status")
        return when {
            resource.isSuccessfull && newSessionId.isNotEmpty() -> {
                Pref.saveSessionId(newSessionId)
                Outcome.Renewed
            }
            status in REFUSED -> Outcome.Refused
            else -> Outcome.Retry
        }
    }

    /** User name and password saved with the driver's info at login. */
    private fun storedCredentials(driverId: String): Pair<String, String>? {
        if (driverId.isEmpty()) return null
        var result: Pair<String, String>? = null
        RealmProvider.readOnlyTransaction { realm ->
            DBManager.getInstance().getDriverInfoByInternalIdFromDbSync(realm, driverId)?.let { info ->
                if (info.userName.isNotEmpty() && info.password.isNotEmpty()) {
                    result = info.userName to info.password
                }
            }
        }
        return result
    }

    private enum class Outcome { Renewed, Refused, Retry }

    private companion object {
        val SESSION_TTL_MS = TimeUnit.HOURS.toMillis(12)
        val RETRY_MS = TimeUnit.MINUTES.toMillis(5)
        val REFUSED = setOf(
            ResponseStatus.WrongCredentials,
            ResponseStatus.ConcurrentLogon,
            ResponseStatus.SessionForciblyClosed,
            ResponseStatus.SessionInvalid,
            ResponseStatus.NotAuthorized,
            ResponseStatus.UserDisabled,
            ResponseStatus.UserNotFound,
            ResponseStatus.UserNotActivated,
        )
    }
}
