package preferences

import android.content.Context
import android.content.SharedPreferences
import sessiondata.SessionDataUseCase

/**
 * State of the app for the logged-in driver that outlives the process: the vehicle confirmed for
 * the shift and when the vehicle list was last loaded. Keys are kept per driver id, so a second
 * driver on the device starts clean.
 */
class ApplicationStatePreferences(
    context: Context,
    private val sessionDataUseCase: SessionDataUseCase
) {

    private val appContext: Context = context.applicationContext ?: context

    private val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    private fun key(name: String): String = "${sessionDataUseCase.driverId()}_$name"

    fun getBoolean(name: String, default: Boolean = false): Boolean = preferences.getBoolean(key(name), default)
    fun putBoolean(name: String, value: Boolean) = preferences.edit().putBoolean(key(name), value).apply()
    fun getLong(name: String, default: Long = 0L): Long = preferences.getLong(key(name), default)
    fun putLong(name: String, value: Long) = preferences.edit().putLong(key(name), value).apply()
    fun getString(name: String, default: String = ""): String = preferences.getString(key(name), default) ?: default
    fun putString(name: String, value: String) = preferences.edit().putString(key(name), value).apply()

    var isVehicleConfirmed: Boolean
        get() = getBoolean(KEY_VEHICLE_CONFIRMED)
        set(value) = putBoolean(KEY_VEHICLE_CONFIRMED, value)

    /** 0 while no vehicle was confirmed. */
    var confirmedVehicleId: Long
        get() = getLong(KEY_CONFIRMED_VEHICLE_ID)
        set(value) = putLong(KEY_CONFIRMED_VEHICLE_ID, value)

    /** Epoch milliseconds of the last vehicle list download; 0 for never. */
    var vehiclesLoadedAt: Long
        get() = getLong(KEY_VEHICLES_LOADED_AT)
        set(value) = putLong(KEY_VEHICLES_LOADED_AT, value)

    /** Forgets the logged-in driver's state. */
    fun clear() {
        val prefix = key("")
        val editor = preferences.edit()
        preferences.all.keys.filter { it.startsWith(prefix) }.forEach { editor.remove(it) }
        editor.apply()
    }

    private companion object {
        const val PREF_NAME = "application_state"
        const val KEY_VEHICLE_CONFIRMED = "vehicle_confirmed"
        const val KEY_CONFIRMED_VEHICLE_ID = "confirmed_vehicle_id"
        const val KEY_VEHICLES_LOADED_AT = "vehicles_loaded_at"
    }
}
