package com.ut.eld.view.chat.core.room

import androidx.room.Dao

/**
 * EldDatabase (version 22) lists no entity for malfunction/diagnostic events, so there is no
 * table for these calls to empty: both do nothing until such an entity is added.
 */
@Dao
abstract class MdEventsDao {
    open fun delete() {}

    open fun delete(driverId: Long) {}
}
