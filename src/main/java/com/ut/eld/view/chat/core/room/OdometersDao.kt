/*
 * Room access to odometer readings in odometers. They are read per driver and date string, ordered
 * by time, either once, as a Flow, or over a date span. Insert replaces on conflict and returns
 * the row id; delete removes one row by id, and clear removes all rows.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import odometer.Odometer2

@Dao
interface OdometersDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(odometer: Odometer2): Long

    @Query("SELECT * FROM odometers WHERE driver_id = :driverId AND date = :date ORDER BY time")
    fun findForDate(driverId: Long, date: String): List<Odometer2>

    @Query("SELECT * FROM odometers WHERE driver_id = :driverId AND date = :date ORDER BY time")
    fun observeForDate(driverId: Long, date: String): Flow<List<Odometer2>>

    @Query("SELECT * FROM odometers WHERE driver_id = :driverId AND date >= :from AND date <= :to ORDER BY time")
    fun findForDates(driverId: Long, from: String, to: String): List<Odometer2>

    @Query("DELETE FROM odometers WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM odometers")
    fun clear()
}
