package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import telematic.Telematic

/** Telemetry snapshots waiting for (or already through) telematics/post. */
@Dao
interface TelematicDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(telematic: Telematic): Long

    /** The driver's snapshots the server has not accepted yet, oldest first, at most [limit]. */
    @Query("SELECT * FROM telematics WHERE driver_id = :driverId AND is_synced = 0 ORDER BY record_time LIMIT :limit")
    fun getNotSynced(driverId: Long, limit: Int): List<Telematic>

    @Query("UPDATE telematics SET is_synced = 1 WHERE id IN (:ids)")
    fun markSynced(ids: List<Long>)

    /** Drops synced snapshots older than [before] (epoch millis). */
    @Query("DELETE FROM telematics WHERE is_synced = 1 AND record_time < :before")
    fun deleteSyncedBefore(before: Long)
}
