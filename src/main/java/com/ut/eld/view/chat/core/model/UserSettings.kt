package com.ut.eld.view.chat.core.model

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ut.eld.shared.Pref
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.chat.core.room.EldDatabase

@Entity(tableName = "user_settings")
data class UserSettings(
    @PrimaryKey
    var id: String = "",
    var isNightMode: Boolean = false,
    var isYardMovesMode: Boolean = false,
    var isPersonalConveyanceMode: Boolean = false,
    var notes: String = "",
    var lastUsedAgo: Long = System.currentTimeMillis()
) {
    fun isEmpty() = id.length == 0

    /** The driver these settings belong to ([id] as a number); -1 when unset. */
    fun getDriverId(): Long = id.toLongOrNull() ?: -1L

    // Save locally with time updated
    fun save(context: Context) {
        // Refreshing the timestamp before writing lets findLastUsed return the most recently saved
        // settings.
        lastUsedAgo = System.currentTimeMillis()
        EldDatabase.instance(context).userSettingsDao().insert(this)
    }

    /**
     * result() runs as soon as the write is queued, before it has finished.
     */
    fun save(context: Context, result: () -> Unit) {
        AppExecutors.diskIO.execute { save(context) }
        result()
    }

    // Saves on a background executor so the calling thread is not blocked
    fun saveAsync(context: Context) {
        AppExecutors.diskIO.execute { save(context) }
    }

    /**
     * returns these settings if PC mode changed, or null if no need to change
     * */
    fun setIsPcMode(isPc: Boolean): UserSettings?{
        // Returns null when nothing changes, so callers can skip saving; notes are left as they
        // are.
        if (isPersonalConveyanceMode == isPc)
            return null

        // If this mode is turned off, remove the notes as well
        if (!isPc)
            notes = ""

        isPersonalConveyanceMode = isPc
        return this
    }

    /**
     * returns these settings if YM mode changed, or null if no need to change
     * */
    fun setIsYmMode(isYm: Boolean): UserSettings?{
        if (isYardMovesMode == isYm)
            return null

        // If this mode is turned off, remove the notes as well
        if (!isYm)
            notes = ""

        isYardMovesMode = isYm
        return this
    }

    companion object {
        /**
         * Keyed by the driver id from Pref; other fields take defaults, and lastUsedAgo is set at
         * construction.
         */
        fun skeletonInstance() = run {
            val driverId = Pref.getDriverId()
            UserSettings(driverId)
        }
    }
}
