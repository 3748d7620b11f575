/*
 * Per-driver key/value settings. Single lookups return null when the key is absent, observe
 * re-emits the row whenever the table changes, and deletes work on one key, one driver or all
 * drivers.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ut.eld.view.chat.core.model.DbDriverSettingsDto
import kotlinx.coroutines.flow.Flow

@Dao
interface DriverSettingsDao {
    @Query("DELETE FROM driver_settings")
    fun clear()

    @Query("DELETE FROM driver_settings WHERE driver_id = :driverId")
    fun clear(driverId: Long)

    /** A row with the same driver and key is replaced (unique index). */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: DbDriverSettingsDto): Long

    /**
     * The unique index lets at most one row match; LIMIT 1 only shapes the single-row result.
     */
    @Query("SELECT * FROM driver_settings WHERE driver_id = :driverId AND setting_key = :key LIMIT 1")
    fun find(driverId: Long, key: String): DbDriverSettingsDto?

    @Query("SELECT * FROM driver_settings WHERE driver_id = :driverId AND setting_key = :key LIMIT 1")
    fun observe(driverId: Long, key: String): Flow<DbDriverSettingsDto?>

    /**
     * There is no ORDER BY, so the row order is left to SQLite.
     */
    @Query("SELECT * FROM driver_settings WHERE driver_id = :driverId")
    fun findAll(driverId: Long): List<DbDriverSettingsDto>

    @Query("DELETE FROM driver_settings WHERE driver_id = :driverId AND setting_key = :key")
    fun delete(driverId: Long, key: String)
}
