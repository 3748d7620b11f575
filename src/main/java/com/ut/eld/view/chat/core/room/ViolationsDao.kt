/*
 * Deletes every row of the violations table, across all drivers.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ViolationsDao {
    @Query("DELETE FROM violations")
    fun clear()
}
