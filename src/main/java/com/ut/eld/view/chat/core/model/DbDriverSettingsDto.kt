/*
 * A Room row for one driver setting. The unique index on driver and key allows at most one row per
 * pair, which the DAO's replacing insert relies on.
 */
package com.ut.eld.view.chat.core.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One setting of one driver: [key] and its [value] as text. */
@Entity(
    tableName = "driver_settings",
    indices = [Index(value = ["driver_id", "setting_key"], unique = true)]
)
data class DbDriverSettingsDto(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "driver_id")
    val driverId: Long,
    @ColumnInfo(name = "setting_key")
    val key: String = "",
    @ColumnInfo(name = "setting_value")
    val value: String = "",
)
