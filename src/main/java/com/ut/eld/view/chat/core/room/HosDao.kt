/*
 * Room access to per-day HOS totals in day_hos, filtered by user id and a date key string. The
 * range query compares keys as text, so it orders by date only because the keys are fixed width.
 * clear drops every user's days at once.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import hos.DayHos
import kotlinx.coroutines.flow.Flow

@Dao
interface HosDao {
    @Query("SELECT * FROM day_hos WHERE user_id = :userId AND date = :dateKey LIMIT 1")
    fun loadForDateKey(userId: Long, dateKey: String): DayHos?

    /** Days from [fromKey] to [toKey] (inclusive, yyyy-MM-dd keys), oldest first. */
    @Query("SELECT * FROM day_hos WHERE user_id = :userId AND date >= :fromKey AND date <= :toKey ORDER BY date")
    fun observeForRange(userId: Long, fromKey: String, toKey: String): Flow<List<DayHos>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(dayHos: DayHos)

    @Update
    fun update(dayHos: DayHos)

    @Query("DELETE FROM day_hos")
    fun clear()
}
