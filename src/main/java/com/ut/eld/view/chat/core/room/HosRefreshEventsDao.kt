/*
 * Empties every row of hos_refresh_events, with no driver filter.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface HosRefreshEventsDao {
    @Query("DELETE FROM hos_refresh_events")
    fun clear()
}
