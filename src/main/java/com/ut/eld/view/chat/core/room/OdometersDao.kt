package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface OdometersDao {
    @Query("DELETE FROM odometers")
    fun clear()
}
