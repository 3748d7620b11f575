package com.ut.eld.api.model

import androidx.room.ColumnInfo
import com.ut.eld.EldEventType

/**
 * The start (UTC epoch milliseconds) and type of a duty status, as the HOS calculation reads
 * them from the eld_events table.
 */
data class DutyStatusHosEvent(
    @ColumnInfo(name = "time") val time: Long,
    @ColumnInfo(name = "type") val type: EldEventType
)
