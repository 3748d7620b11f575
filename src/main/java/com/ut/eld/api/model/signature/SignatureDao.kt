/*
 * Room access to the signature table, which holds one row per driver and day key. findForDate
 * reads once, while observeForDate emits again whenever the table changes.
 */
package com.ut.eld.api.model.signature

import androidx.room.Dao
import androidx.room.Query
import com.ut.eld.data.repository.BaseDao
import kotlinx.coroutines.flow.Flow

@Dao
interface SignatureDao : BaseDao<DbSignature> {

    @Query("SELECT * FROM signature WHERE driverId = :driverId AND date = :date LIMIT 1")
    fun findForDate(driverId: Long, date: String): DbSignature?

    @Query("SELECT * FROM signature WHERE driverId = :driverId AND date = :date LIMIT 1")
    fun observeForDate(driverId: Long, date: String): Flow<DbSignature?>

    /**
     * Day keys are yyyy-MM-dd text, so comparing strings orders them by date. Both ends are
     * included: from the 1st to the 3rd of a month gives at most three rows.
     */
    @Query("SELECT * FROM signature WHERE driverId = :driverId AND date >= :from AND date <= :to ORDER BY date")
    fun findForDates(driverId: Long, from: String, to: String): List<DbSignature>

    @Query("DELETE FROM signature WHERE driverId = :driverId AND date = :date")
    fun delete(driverId: Long, date: String)

    /**
     * The signatures of one driver that still have to be sent.
     */
    @Query("SELECT * FROM signature WHERE driverId = :driverId AND needSync = 1")
    fun findNotSynced(driverId: Long): List<DbSignature>

    @Query("DELETE FROM signature")
    fun clear()

    /**
     * Deletes every day of one driver; the no-argument clear empties the table for all drivers.
     */
    @Query("DELETE FROM signature WHERE driverId = :driverId")
    fun clear(driverId: Long)
}
