/*
 * Keeps the special driving mode and its notes in a private SharedPreferences file opened lazily
 * on first use. The mode is stored by enum name and read back through SpecialDrivingType.fromName,
 * and every write is applied asynchronously.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences
import driving.SpecialDrivingType

/**
 * Per-user choices kept on the device (special driving mode and its notes). [invalidate] drops
 * them at logout.
 */
class UserPreferences(context: Context) {

    private val appContext: Context = context.applicationContext ?: context

    private val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * With no stored name, fromName receives null, so what this returns then is up to
     * SpecialDrivingType.
     */
    var specialDrivingType: SpecialDrivingType
        get() = SpecialDrivingType.fromName(preferences.getString(KEY_SPECIAL_DRIVING, null))
        set(value) = preferences.edit().putString(KEY_SPECIAL_DRIVING, value.name).apply()

    var specialDrivingNotes: String
        get() = preferences.getString(KEY_SPECIAL_DRIVING_NOTES, "") ?: ""
        set(value) = preferences.edit().putString(KEY_SPECIAL_DRIVING_NOTES, value).apply()

    /**
     * Clears every key of this file at once, the mode and the notes alike.
     */
    fun invalidate() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val PREF_NAME = "user_preferences"
        const val KEY_SPECIAL_DRIVING = "special_driving_type"
        const val KEY_SPECIAL_DRIVING_NOTES = "special_driving_notes"
    }
}
