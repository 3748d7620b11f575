package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface DriverSettingsDao {
    @Query("DELETE FROM driver_settings")
    fun clear()

    @Query("DELETE FROM driver_settings WHERE driver_id = :driverId")
    fun clear(driverId: Long)
}
