package sessiondata

import kotlinx.coroutines.flow.Flow

/**
 * The logged-in session as the login flow stored it: session id, driver id, the confirmed
 * vehicle. Ids are 0 ([NO_ID]) while nothing is stored.
 */
interface SessionDataUseCase {
    fun driverId(): Long
    fun vehicleId(): Long
    fun currentDriverId(): Long
    fun currentVehicleName(): String

    /** The driver id as the server sent it; "" without a driver. */
    fun getUserId(): String
    fun getSessionId(): String

    /** A session id is stored. */
    fun hasSession(): Boolean

    /** A session id and a driver id are stored. */
    fun isSessionValid(): Boolean

    /** The driver's session is open: same as [isSessionValid]. */
    fun isSessionActive(): Boolean
    fun isActive(): Boolean

    /** Emits the current driver id, then every change of it. */
    fun observeDriverId(): Flow<Long>

    /** Forgets the stored session, driver and vehicle. */
    fun clear()

    companion object {
        const val NO_ID = 0L
    }
}
