package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import location.LocationStateEntity

@Dao
interface LocationStateDao {
    /** Throws when the driver already has a span starting at the same time. */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insertOrAbort(item: LocationStateEntity)

    /** The driver's spans that overlap [from, to] (both inclusive), oldest first. */
    @Query("SELECT * FROM location_state WHERE driver_id = :driverId AND start_time <= :to AND end_time >= :from ORDER BY start_time")
    fun findAllInRange(driverId: Long, from: Long, to: Long): List<LocationStateEntity>

    @Query("UPDATE location_state SET end_time = :endTime WHERE driver_id = :driverId AND start_time = :startTime")
    fun updateEndTimeByStartTime(driverId: Long, startTime: Long, endTime: Long)
}
