package com.ut.eld.view.tab.log.view

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.event.model.DutyEvent
import app.event.model.DutyEventHelper
import com.ut.eld.EldEventType
import com.ut.eld.api.model.HosViolation
import com.ut.eld.chart.ChartEvent
import com.ut.eld.rules.HosService
import com.ut.eld.shared.EldViewModel
import com.ut.eld.view.chat.core.room.HosValues
import com.ut.eld.view.dutystatus.DutyStatusControl
import com.ut.eld.view.dutystatus.dutyStatusControlsFor
import com.ut.eld.view.editRequests.EditRequestsListUseCase
import duty.DutyStatus
import hos.DayHos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The Log tab's day (the app's selected date): its HOS values (HosService's day totals), its duty
 * events, chart and violations (the app's HOS calculation), and the edit requests and days to
 * certify again that wait for the driver.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class LogFragmentViewModel(application: Application) : EldViewModel(application) {

    /** What the day's chart draws; [isToday]: the last status runs until now. */
    data class ChartEventsState(val hos: HosValues, val events: List<ChartEvent>, val isToday: Boolean)

    private class DayEvents(val day: DateTime, val events: List<DutyEvent>)

    private val selectedDate = app.selectedDateUseCase.observeSelectedDate()

    /** The running day's last status lasts until now, so each resume reads the day again. */
    private val resumes = MutableStateFlow(0)

    private val dayEvents: Flow<DayEvents> = combine(selectedDate, resumes) { day, _ -> day }
        .flatMapLatest { day -> app.eldEventsListUseCase.observeDay(day).map { DayEvents(day, withDurations(it, day)) } }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)

    private val selectedHos: Flow<HosValues> = app.getHosListUseCase().observeHosList()
        .map { days -> HosValues(days.lastOrNull { it.date == app.selectedDateUseCase.selectedDateKey() }) }

    val selectedHosObservable: LiveData<HosValues> = selectedHos.asLiveData()

    val eventsObservable: LiveData<List<DutyEvent>> = dayEvents.map { it.events }.asLiveData()

    /** The controls, the day's last duty status checked. */
    val statusControlsObservable: LiveData<List<DutyStatusControl>> = dayEvents.map { day ->
        dutyStatusControlsFor(day.events.lastOrNull { it.status in DUTY_STATUSES }?.status ?: DutyStatus.Undefined)
    }.asLiveData()

    val violations: LiveData<List<HosViolation>> = dayEvents.map { violationsOf(it.day) }
        .flowOn(Dispatchers.IO).asLiveData()

    val chartEvents: LiveData<ChartEventsState> = combine(selectedHos, dayEvents) { hos, day ->
        val key = day.day.toString(DATE_KEY)
        ChartEventsState(
            HosValues(hos.day?.takeIf { it.date == key } ?: DayHos(date = key)),
            day.events.map { ChartEvent(it.time.millis, EldEventType.of(it.status)) },
            key == app.timeUseCase.now().withZone(day.day.zone).toString(DATE_KEY)
        )
    }.asLiveData()

    /** Days (yyyy-MM-dd) whose certification was withdrawn, oldest first; told again on each resume. */
    val datesToBeCertifiedObservable: LiveData<List<String>> =
        combine(app.getDatesToBeReCertifiedUseCase().datesObservable, resumes) { dates, _ -> dates.sorted() }.asLiveData()

    val editRequestsCountObservable: LiveData<EditRequestsListUseCase.State> =
        app.editRequestsListUseCase.stateFlow.asLiveData()

    init {
        // Another day is counted by HosService from the day before it on.
        viewModelScope.launch { selectedDate.drop(1).collect { HosService.startForDate(it, app) } }
    }

    fun fetchEditRequests() {
        viewModelScope.launch { app.editRequestsListUseCase.fetch() }
    }

    /** The tab is shown again: statuses changed meanwhile are read, and the day's HOS counted again. */
    fun onResumed() {
        resumes.value++
        HosService.startForDate(selectedDate.value, app)
    }

    /** Each duty status lasts from the day's start at the earliest until the next one, the last until now or the day's end. */
    private fun withDurations(events: List<DutyEvent>, day: DateTime): List<DutyEvent> {
        val end = minOf(day.plusDays(1).millis, app.timeUseCase.now().millis)
        val statuses = events.filter { it.status in DUTY_STATUSES }
        return events.map { event ->
            if (event.status !in DUTY_STATUSES) return@map event
            val next = statuses.firstOrNull { it.time.millis > event.time.millis }?.time?.millis ?: end
            val start = if (event.time.isBefore(day)) day else event.time
            event.copy(startTime = start, duration = next - start.millis)
        }
    }

    /** The violations the HOS calculation finds within [day] (up to now for today). */
    private fun violationsOf(day: DateTime): List<HosViolation> {
        val end = minOf(day.plusDays(1).millis, app.timeUseCase.now().millis)
        val state = app.hosCalculatorManager.calculate(DateTime(end, DateTimeZone.UTC)) ?: return emptyList()
        return state.violations.filter { it.at >= day.millis && it.at <= end }.map { HosViolation(it.at, it.type) }
    }

    private companion object {
        const val DATE_KEY = "yyyy-MM-dd"
        val DUTY_STATUSES = DutyEventHelper.dutyStatusTypes().toSet()
    }
}
