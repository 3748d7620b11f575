/*
 * Room access to the highlights table, queried by driver id and date string: the one-shot and Flow
 * lookups return at most one row, insert replaces on conflict and returns the row id, and clear
 * empties the whole table.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import highlight.Highlight
import kotlinx.coroutines.flow.Flow

@Dao
interface HighlightsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(highlight: Highlight): Long

    @Query("SELECT * FROM highlights WHERE driver_id = :driverId AND date = :date LIMIT 1")
    fun findForDate(driverId: Long, date: String): Highlight?

    @Query("SELECT * FROM highlights WHERE driver_id = :driverId AND date = :date LIMIT 1")
    fun observeForDate(driverId: Long, date: String): Flow<Highlight?>

    @Query("DELETE FROM highlights")
    fun clear()
}
