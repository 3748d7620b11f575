/*
 * Holds the selected day in a StateFlow, always cut to its start of day, and copies each change
 * into App.setSelectedDate. Today comes from the time use case in the home terminal zone. The flow
 * starts at today when the object is built; initialize and reset both select today again.
 */
package com.ut.eld.view.tab.log

import com.ut.eld.App
import com.ut.eld.shared.DateTimeUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase

/** Also keeps App's static selected date, which the older screens read, on the same day. */
class SelectedDateUseCaseImpl(
    private val timeUseCase: TimeNowUseCase,
    private val sessionDataUseCase: SessionDataUseCase
) : SelectedDateUseCase {

    private val selected = MutableStateFlow(today())

    private fun today(): DateTime {
        // If reading the home terminal zone throws, UTC is used instead, so building this object
        // does not fail on that call.
        val zone = runCatching { DateTimeUtil.getHomeTerminalTimeZone() }.getOrDefault(DateTimeZone.UTC)
        return timeUseCase.now().withZone(zone).withTimeAtStartOfDay()
    }

    override fun observeSelectedDate(): StateFlow<DateTime> = selected.asStateFlow()

    override fun selectedDate(): DateTime = selected.value

    override fun selectedDateKey(): String = selected.value.toString(DATE_KEY)

    override fun select(date: DateTime) {
        // The day is cut in the given date's own zone and is not converted to the home terminal
        // zone: 14:30 becomes 00:00 of the same day in that zone.
        val day = date.withTimeAtStartOfDay()
        selected.value = day
        App.setSelectedDate(day)
    }

    override fun initialize() {
        // Without an active session, the day chosen when the object was built stays selected.
        if (sessionDataUseCase.isActive()) {
            select(today())
        }
    }

    override fun reset() {
        select(today())
    }

    private companion object {
        const val DATE_KEY = "yyyy-MM-dd"
    }
}
