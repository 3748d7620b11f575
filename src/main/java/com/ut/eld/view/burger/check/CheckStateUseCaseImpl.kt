/*
 * Keeps a per-user check flag in SharedPreferences and mirrors it into two StateFlows. checkIn and
 * checkOut both go through setCheckInOut. It publishes Loading, inserts a record through
 * DatabaseManager, turns on GPS tracking, saves the flag, waits a second, then publishes Success.
 * The instance registers as a preference listener at construction, so writes to the current user's
 * key refresh checkStatusFlow. That flow starts as Undefined until setup() loads the stored value,
 * and clear() returns progress to Idle.
 */
package com.ut.eld.view.burger.check

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import checkstatus.CheckCode
import com.ut.eld.gpstab.service.TrackerService
import com.ut.eld.view.Loggable
import app.data.DatabaseManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import sessiondata.SessionDataUseCase

class CheckStateUseCaseImpl(
    private val context: Context,
    private val sessionDataUseCase: SessionDataUseCase,
) : CheckStateUseCase,
    SharedPreferences.OnSharedPreferenceChangeListener,
    Loggable {

    private val checkStatePrefs =
        context.getSharedPreferences("check_states", Context.MODE_PRIVATE)

    private val _stateFlow = MutableStateFlow<CheckUiState>(CheckUiState.Idle)
    override val checkInOutStateFlow: StateFlow<CheckUiState> = _stateFlow

    private val _checkStatusFlow = MutableStateFlow(CheckCode.Undefined)
    override val checkStatusFlow: StateFlow<CheckCode> = _checkStatusFlow

    // The stored state is kept per session
    private fun getPrefKey(): String = sessionDataUseCase.getUserId() + "_KEY_CHECK_IN_OUT"

    /**
     * A missing key reads as false, which notifyState publishes as CheckIn.
     */
    private fun getState(): Boolean = checkStatePrefs.getBoolean(getPrefKey(), false)
    /**
     * true publishes CheckOut and false publishes CheckIn.
     */
    private fun notifyState(value: Boolean) {
        _checkStatusFlow.value = if (value) CheckCode.CheckOut else CheckCode.CheckIn
    }

    @SuppressLint("ApplySharedPref")
    private fun saveState(value: Boolean) {
        // commit writes synchronously, so the value is stored before the flow is updated; the
        // registered listener also fires for this key.
        checkStatePrefs.edit().putBoolean(getPrefKey(), value).commit()
        notifyState(value)
    }

    private suspend fun setCheckInOut(value: Boolean, remark: String) {
        _stateFlow.value = CheckUiState.Loading
        DatabaseManager.getInstance(context)
            .insertCheckInStatus(
                if (value) {
                    CheckCode.CheckIn
                } else {
                    CheckCode.CheckOut
                },
                remark
            )
        TrackerService.setGpsTracking(true)
        saveState(value)
        // Holds Loading for one more second after the save before Success is published.
        delay(1000)
        _stateFlow.value = CheckUiState.Success
    }

    override suspend fun checkIn(status: String) {
        setCheckInOut(true, status)
    }

    override suspend fun checkOut() {
        setCheckInOut(false, "")
    }

    override fun clear() {
        _stateFlow.value = CheckUiState.Idle
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        log("onSharedPreferenceChanged: $key")
        // Keys belonging to other users are ignored.
        if (key == getPrefKey()) {
            notifyState(getState())
        }
    }

    override fun setup() {
        notifyState(getState())
    }

    init {
        checkStatePrefs.registerOnSharedPreferenceChangeListener(this)
    }
}
