package com.ut.eld.view.vehicle.data.model

import androidx.room.Dao
import androidx.room.Query

@Dao
interface VehicleDao {
    @Query("DELETE FROM vehicles")
    fun clear()

    @Query("DELETE FROM vehicles WHERE driver_id = :driverId")
    fun clear(driverId: Long)
}
