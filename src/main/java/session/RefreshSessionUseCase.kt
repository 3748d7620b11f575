package session

/**
 * Renews the driver's server session before it grows stale. SessionStateInterceptor asks
 * [shouldRefreshSession] after each answered request, starts [refreshSession] when no other
 * thread has, and holds its requests while [isRefreshing].
 */
interface RefreshSessionUseCase {
    /** A session is stored, it is due for renewal, and the caller is not the renewing thread. */
    fun shouldRefreshSession(): Boolean

    fun isRefreshing(): Boolean

    /**
     * Blocks the calling (network) thread while the session is renewed. [path] is the request
     * that found the session due, for the log.
     */
    fun refreshSession(path: String)
}
