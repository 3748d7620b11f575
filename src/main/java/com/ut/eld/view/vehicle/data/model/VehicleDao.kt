/*
 * Room queries on the vehicles table, mostly filtered by driver_id; REPLACE inserts overwrite a
 * row with the same primary key instead of failing.
 */
package com.ut.eld.view.vehicle.data.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import hos.VehicleEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VehicleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vehicle: VehicleEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vehicles: List<VehicleEntity>)

    @Query("SELECT * FROM vehicles WHERE driver_id = :driverId ORDER BY name")
    fun findAll(driverId: Long): List<VehicleEntity>

    /**
     * Same query as findAll, but the Flow emits again whenever the vehicles table changes.
     */
    @Query("SELECT * FROM vehicles WHERE driver_id = :driverId ORDER BY name")
    fun observeAll(driverId: Long): Flow<List<VehicleEntity>>

    /**
     * Returns null when that driver has no vehicle with this id.
     */
    @Query("SELECT * FROM vehicles WHERE driver_id = :driverId AND id = :id LIMIT 1")
    fun findById(driverId: Long, id: Long): VehicleEntity?

    @Query("SELECT * FROM vehicles WHERE id = :id LIMIT 1")
    fun findByIdAnyDriver(id: Long): VehicleEntity?

    @Query("DELETE FROM vehicles")
    fun clear()

    @Query("DELETE FROM vehicles WHERE driver_id = :driverId")
    fun clear(driverId: Long)
}
