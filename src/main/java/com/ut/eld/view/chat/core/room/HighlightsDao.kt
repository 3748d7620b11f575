package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface HighlightsDao {
    @Query("DELETE FROM highlights")
    fun clear()
}
