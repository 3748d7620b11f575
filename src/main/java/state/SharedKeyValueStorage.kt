/*
 * Typed get and put pairs for strings, longs, ints and booleans, plus contains, remove and clear;
 * without an explicit default the getters fall back to "", 0, 0 and false.
 */
package state

/** A named key-value store; values survive restarts until removed or cleared. */
interface SharedKeyValueStorage {
    fun getString(key: String, default: String = ""): String
    fun putString(key: String, value: String)
    fun getLong(key: String, default: Long = 0L): Long
    fun putLong(key: String, value: Long)
    fun getInt(key: String, default: Int = 0): Int
    fun putInt(key: String, value: Int)
    fun getBoolean(key: String, default: Boolean = false): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun contains(key: String): Boolean
    fun remove(key: String)
    fun clear()
}
