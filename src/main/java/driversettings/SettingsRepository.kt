package driversettings

import kotlinx.coroutines.flow.Flow

/**
 * Settings of the logged-in driver, stored in Room. Reads and writes block, so callers use a
 * background thread.
 */
interface SettingsRepository {
    fun getString(key: String, default: String = ""): String
    fun putString(key: String, value: String)
    fun getBoolean(key: String, default: Boolean = false): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getLong(key: String, default: Long = 0L): Long
    fun putLong(key: String, value: Long)

    /** The value now and on every change, for the driver logged in at collection time. */
    fun observeBoolean(key: String, default: Boolean = false): Flow<Boolean>
    fun remove(key: String)

    /** Removes the logged-in driver's settings. */
    fun clear()
}
