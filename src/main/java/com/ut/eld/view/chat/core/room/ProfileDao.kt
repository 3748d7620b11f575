package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ut.eld.view.tab.profile.data.model.DbProfile
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(profile: DbProfile): Long

    @Update
    fun update(profile: DbProfile)

    @Query("SELECT * FROM profiles WHERE driver_id = :driverId AND date = :date LIMIT 1")
    fun findForDate(driverId: Long, date: String): DbProfile?

    @Query("SELECT * FROM profiles WHERE driver_id = :driverId AND date = :date LIMIT 1")
    fun observeForDate(driverId: Long, date: String): Flow<DbProfile?>

    @Query("SELECT * FROM profiles WHERE driver_id = :driverId AND need_sync = 1")
    fun getNotSynced(driverId: Long): List<DbProfile>

    @Query("DELETE FROM profiles")
    fun clear()

    @Query("DELETE FROM profiles WHERE driver_id = :driverId")
    fun clear(driverId: Long)
}
