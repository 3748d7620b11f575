/*
 * Pairs a time with an ELD event type as a TimedEvent; Room ignores the private label.
 */
package com.ut.eld.chart

import androidx.room.Ignore

import app.logtime.TimedEvent

import com.ut.eld.EldEventType

data class ChartEvent(
        override val time: Long,
        val type: EldEventType
) : TimedEvent() {
        @Ignore
        private val label: String = ""
}
