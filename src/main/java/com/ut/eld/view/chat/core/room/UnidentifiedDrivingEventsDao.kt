/*
 * Room queries for unidentified driving events scoped by driver, reading rows still marked
 * needSync = 1 and deleting them per driver or all at once.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Query
import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.data.repository.BaseDao

@Dao
interface UnidentifiedDrivingEventsDao : BaseDao<UnidentifiedDrivingEvent> {

    /**
     * No ORDER BY, so which unsynced row comes back is not defined; null when the driver has none
     * left.
     */
    @Query("SELECT * FROM unidentified_driving_event WHERE driverId =:driverId AND needSync = 1 LIMIT 1")
    fun getFirstNotSynced(driverId: Long): UnidentifiedDrivingEvent?

    @Query("SELECT * FROM unidentified_driving_event WHERE driverId =:driverId AND needSync = 1")
    fun loadNotSynced(driverId: Long): List<UnidentifiedDrivingEvent>

    /**
     * Deletes every event of that driver, synced or not.
     */
    @Query("DELETE FROM unidentified_driving_event WHERE driverId =:driveId")
    fun clear(driveId: Long)

    @Query("DELETE FROM unidentified_driving_event ")
    fun clear()
}
