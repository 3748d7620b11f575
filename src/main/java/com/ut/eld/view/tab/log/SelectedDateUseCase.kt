package com.ut.eld.view.tab.log

import kotlinx.coroutines.flow.StateFlow
import org.joda.time.DateTime

/** The day the logs screen shows, in the home terminal zone. */
interface SelectedDateUseCase {
    fun observeSelectedDate(): StateFlow<DateTime>
    fun selectedDate(): DateTime

    /** "yyyy-MM-dd" of [selectedDate]. */
    fun selectedDateKey(): String
    fun select(date: DateTime)

    /** Selects today when a session is open. */
    fun initialize()

    /** Back to today. */
    fun reset()
}
