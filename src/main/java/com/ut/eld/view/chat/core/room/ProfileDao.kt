package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ProfileDao {
    @Query("DELETE FROM profiles")
    fun clear()

    @Query("DELETE FROM profiles WHERE driver_id = :driverId")
    fun clear(driverId: Long)
}
