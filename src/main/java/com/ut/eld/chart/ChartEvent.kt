package com.ut.eld.chart

import androidx.room.Ignore

import app.logtime.TimedEvent

import com.ut.eld.EldEventType as EldEventTypeOld

data class ChartEvent(
        override val time: Long,
        val type: EldEventTypeOld
) : TimedEvent() {
        @Ignore
        private val label: String = ""
}
