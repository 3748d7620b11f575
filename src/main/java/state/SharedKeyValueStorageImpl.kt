/*
 * Backs SharedKeyValueStorage with one private SharedPreferences file called name. The file is
 * opened lazily on first access, and every put, remove and clear goes through apply(), which
 * changes memory at once and writes the file in the background.
 */
package state

import android.content.Context
import android.content.SharedPreferences

/** One SharedPreferences file per [name]. Writes are applied asynchronously. */
class SharedKeyValueStorageImpl(
    context: Context,
    private val name: String
) : SharedKeyValueStorage {

    /**
     * Holds the application context, not the caller's, so a passed Activity is not kept alive; the
     * fallback covers a null applicationContext.
     */
    private val appContext: Context = context.applicationContext ?: context

    private val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /**
     * In Kotlin SharedPreferences.getString returns a nullable String, so the elvis turns null
     * into default.
     */
    override fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    override fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)

    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun getInt(key: String, default: Int): Int = preferences.getInt(key, default)

    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun contains(key: String): Boolean = preferences.contains(key)

    override fun remove(key: String) = preferences.edit().remove(key).apply()

    override fun clear() = preferences.edit().clear().apply()
}
