/*
 * Empties the whole hos_edge_events table, for every driver at once.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface HosEdgeEventsDao {
    @Query("DELETE FROM hos_edge_events")
    fun clear()
}
