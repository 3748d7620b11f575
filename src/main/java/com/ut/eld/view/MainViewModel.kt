package com.ut.eld.view

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import com.ut.eld.NetworkState
import com.ut.eld.api.model.HosViolation
import com.ut.eld.data.UserData
import com.ut.eld.data.repository.HosRepository
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.EldViewModel
import hos.DayHos
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * State of MainActivity that its tabs share: the day the Log tab shows, the violation selected on
 * it and the network state.
 */
class MainViewModel(application: Application, private val savedState: SavedStateHandle) : EldViewModel(application) {

    var previousNetworkState: NetworkState? = null

    /** Position of the selected violation in the Log tab's list, -1 for none. */
    var selectedViolationAdapterPosition: Int = -1

    var selectedViolation: HosViolation? = null

    /** The day the Log tab shows (yyyy-MM-dd, home terminal zone). */
    val selectedDayKey: String
        get() = app.selectedDateUseCase.selectedDateKey()

    val selectedDateObservable: StateFlow<DateTime>
        get() = app.selectedDateUseCase.observeSelectedDate()

    /** The current state first, then each change. */
    val networkStateObservable: Flow<NetworkState> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                trySend(networkState())
            }
        }
        trySend(networkState())
        app.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        awaitClose { app.unregisterReceiver(receiver) }
    }.distinctUntilChanged()

    /** Today's HOS day as stored, again at each change: the DVIR tab's alert reads its DVIR state. */
    val dayHosFromDbLiveData: LiveData<DayHos> by lazy { HosRepository(database.hosDao()).loadTodayHos(UserData.getDriverId()) }

    private fun networkState() = if (app.isNetworkAvailable()) NetworkState.Connected else NetworkState.Disconnected

    /** Shows [date] in the Log tab; the saved state keeps it for a re-created screen. */
    fun selectDate(date: DateTime) {
        savedState[KEY_SELECTED_DATE] = date.toString(DATE_KEY)
        activatePendingSelectedDateKey()
    }

    /**
     * Selects again the day kept in the saved state when another one is shown, e.g. after the
     * process was restarted.
     */
    fun activatePendingSelectedDateKey() {
        val key = savedState.get<String>(KEY_SELECTED_DATE) ?: return
        if (key != selectedDayKey) {
            app.selectedDateUseCase.select(
                DateTimeFormat.forPattern(DATE_KEY).withZone(DateTimeUtil.getHomeTerminalTimeZone()).parseDateTime(key)
            )
        }
    }

    private companion object {
        const val KEY_SELECTED_DATE = "selected_date"
        const val DATE_KEY = "yyyy-MM-dd"
    }
}
