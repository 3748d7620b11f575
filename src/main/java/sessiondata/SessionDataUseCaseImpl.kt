package sessiondata

import android.content.Context
import android.content.SharedPreferences
import com.ut.eld.shared.Pref
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Reads the session from [Pref], where LoginManager and VehiclesRepo save it. App builds this
 * before it calls Pref.init, and parts built that early read the session from background threads,
 * so the constructor opens Pref itself (init only binds the same preferences file again).
 */
class SessionDataUseCaseImpl(context: Context) : SessionDataUseCase {

    private val appContext: Context = context.applicationContext ?: context

    init {
        Pref.init(appContext)
    }

    override fun driverId(): Long = Pref.getDriverId().toLongOrNull() ?: SessionDataUseCase.NO_ID

    override fun vehicleId(): Long = Pref.getSelectedVehicleId().toLongOrNull() ?: SessionDataUseCase.NO_ID

    override fun currentDriverId(): Long = driverId()

    override fun currentVehicleName(): String = Pref.getVehicleName()

    override fun getUserId(): String = Pref.getDriverId()

    override fun getSessionId(): String = Pref.getSessionId()

    override fun hasSession(): Boolean = getSessionId().isNotEmpty()

    override fun isSessionValid(): Boolean = hasSession() && getUserId().isNotEmpty()

    override fun isSessionActive(): Boolean = isSessionValid()

    override fun isActive(): Boolean = isSessionValid()

    /** Pref keeps its values in one preferences file; any change there re-reads the driver id. */
    override fun observeDriverId(): Flow<Long> = callbackFlow {
        val prefs = appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(driverId()) }
        trySend(driverId())
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    override fun clear() {
        Pref.saveSessionId("")
        Pref.saveDriverId("")
        Pref.saveSelectedVehicleId("")
        Pref.saveVehicleName("")
    }

    private companion object {
        /** The file Pref.init opens. */
        const val PREF_FILE = "eld_pref"
    }
}
