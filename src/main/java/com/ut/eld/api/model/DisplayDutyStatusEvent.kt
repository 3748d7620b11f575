package com.ut.eld.api.model

import androidx.room.ColumnInfo
import com.ut.eld.EldEventType
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * A duty status row as the day's list shows it, read from the eld_events table.
 */
data class DisplayDutyStatusEvent(
    @ColumnInfo(name = "time") val time: Long,
    @ColumnInfo(name = "type") val type: EldEventType,
    @ColumnInfo(name = "id") val id: String = "",
    @ColumnInfo(name = "location") val location: String = "",
    @ColumnInfo(name = "notes") val notes: String = ""
) {
    val dateTime: DateTime
        get() = DateTime(time, DateTimeZone.UTC)
}
