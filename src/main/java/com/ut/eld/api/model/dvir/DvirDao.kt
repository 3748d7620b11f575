/*
 * Room queries over the dvir table. All except findAllNotSynced and the no-argument clear are
 * scoped to one driver. Other operations come from BaseDao<DbDvir>.
 */
package com.ut.eld.api.model.dvir

import androidx.room.Dao
import androidx.room.Query
import com.ut.eld.data.repository.BaseDao

@Dao
interface DvirDao : BaseDao<DbDvir> {

    /**
     * Rows flagged deleted are hidden from the day's list, ordered by inspection time.
     * findByOfflineId and the not-synced queries still return them.
     */
    @Query("SELECT * FROM dvir WHERE driverId = :driverId AND date = :date AND deleted = 0 ORDER BY time")
    fun findForDate(driverId: Long, date: String): List<DbDvir>

    @Query("SELECT * FROM dvir WHERE driverId = :driverId AND offlineId = :offlineId LIMIT 1")
    fun findByOfflineId(driverId: Long, offlineId: String): DbDvir?

    @Query("SELECT * FROM dvir WHERE driverId = :driverId AND needSync = 1")
    fun findNotSynced(driverId: Long): List<DbDvir>

    @Query("SELECT * FROM dvir WHERE needSync = 1")
    fun findAllNotSynced(): List<DbDvir>

    /**
     * Removes the row itself, unlike the deleted flag, which findForDate only hides.
     */
    @Query("DELETE FROM dvir WHERE driverId = :driverId AND offlineId = :offlineId")
    fun delete(driverId: Long, offlineId: String)

    @Query("DELETE FROM dvir")
    fun clear()

    @Query("DELETE FROM dvir WHERE driverId = :driverId")
    fun clear(driverId: Long)
}
