/*
 * Room access to user_settings rows keyed by their string id; UserSettings.save writes through
 * insert.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ut.eld.view.chat.core.model.UserSettings

@Dao
interface UserSettingsDao {
    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM user_settings WHERE id =:id LIMIT 1")
    fun find(id: String): UserSettings?

    @Query("SELECT * FROM user_settings ORDER BY lastUsedAgo DESC LIMIT 1")
    fun findLastUsed(): UserSettings?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userSettings: UserSettings)

    /**
     * Changes only a row whose id already exists; unlike insert with REPLACE, it never adds a
     * missing row.
     */
    @Update
    fun update(userSettings: UserSettings)

    @Query("DELETE FROM user_settings WHERE id =:id")
    fun clear(id: String)

    /**
     * Removes settings for every driver, after which findLastUsed returns null.
     */
    @Query("DELETE FROM user_settings")
    fun clear()
}
