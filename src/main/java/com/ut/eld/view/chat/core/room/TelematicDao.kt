package com.ut.eld.view.chat.core.room

import androidx.room.Dao

@Dao
interface TelematicDao {
}
