package com.ut.eld.view.chat.core.room

import androidx.room.Dao

/**
 * EldDatabase (version 22) lists no entity for split-sleeper-berth segments, so there is no table
 * for clear() to empty: it does nothing until such an entity is added.
 */
@Dao
abstract class SsbSegmentsDao {
    open fun clear() {}
}
