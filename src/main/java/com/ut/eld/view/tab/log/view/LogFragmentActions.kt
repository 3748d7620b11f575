package com.ut.eld.view.tab.log.view

import android.app.DatePickerDialog
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ut.eld.App
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Pref
import com.ut.eld.view.MainViewModel
import kotlinx.coroutines.launch
import org.joda.time.DateTime

// What the Log tab does on its actions and on its activity-wide state.

private const val DATE_KEY = "yyyy-MM-dd"
private const val DAY_TITLE = "EEE, MMM dd"

/**
 * The day picker: the picked day is shown. Days before the driver's first one and after today
 * can't be picked.
 */
internal fun onInflatedAction(fragment: LogFragment) {
    val context = fragment.context ?: return
    val mainViewModel = ViewModelProvider(fragment.requireActivity())[MainViewModel::class.java]
    val zone = DateTimeUtil.getHomeTerminalTimeZone()
    val selected = fragment.app.selectedDateUseCase.selectedDate()
    DatePickerDialog(context, { _, year, month, dayOfMonth ->
        mainViewModel.selectDate(DateTime(year, month + 1, dayOfMonth, 0, 0, zone))
    }, selected.year, selected.monthOfYear - 1, selected.dayOfMonth).apply {
        datePicker.minDate = Pref.getDriverCreatedTimeHomeTimeZoned().withTimeAtStartOfDay().millis
        datePicker.maxDate = DateTime.now(zone).millis
    }.show()
}

internal fun chartEventsAction(fragment: LogFragment, state: LogFragmentViewModel.ChartEventsState) {
    fragment.timeChart.setData(state.hos, state.events, state.isToday)
}

/**
 * Follows the shown day: its title, and a violation selected on another day is cleared.
 */
internal suspend fun observeOne(mainViewModel: MainViewModel, fragment: LogFragment) {
    mainViewModel.selectedDateObservable.collect { date ->
        fragment.binding.actionView.text = date.toString(DAY_TITLE)
        val adapter = fragment.binding.violationsView.adapter as? ViolationListAdapter ?: return@collect
        val key = date.toString(DATE_KEY)
        if (adapter.selectedDateKey != key) {
            mainViewModel.selectedViolationAdapterPosition = -1
            mainViewModel.selectedViolation = null
            adapter.setSelectedDateKey(key)
            fragment.timeChart.selectViolation(null)
        }
    }
}

/** Tells the tab of the network state. */
internal suspend fun observeTwo(mainViewModel: MainViewModel, fragment: LogFragment) {
    mainViewModel.networkStateObservable.collect { fragment.onNetworkStateChanged(it) }
}

/** Asks the server again for the edit requests that wait for the driver; the tab shows their count. */
internal fun editRequestsAction(context: Context): () -> Unit = {
    val app = context.applicationContext as App
    (context as? LifecycleOwner)?.lifecycleScope?.launch { app.editRequestsListUseCase.fetch() }
}
