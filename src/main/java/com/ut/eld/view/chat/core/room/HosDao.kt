package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import hos.DayHos

@Dao
interface HosDao {
    @Query("SELECT * FROM day_hos WHERE user_id = :userId AND date = :dateKey LIMIT 1")
    fun loadForDateKey(userId: Long, dateKey: String): DayHos?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(dayHos: DayHos)

    @Update
    fun update(dayHos: DayHos)

    @Query("DELETE FROM day_hos")
    fun clear()
}
