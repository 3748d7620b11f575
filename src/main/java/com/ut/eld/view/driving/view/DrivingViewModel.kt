package com.ut.eld.view.driving.view

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.event.model.DutyEvent
import com.ut.eld.api.model.HosWarning
import com.ut.eld.enums.HosType
import com.ut.eld.enums.ViolationType
import com.ut.eld.hos.HosCalculatorService
import com.ut.eld.services.DevicesService
import com.ut.eld.shared.EldViewModel
import connection.ConnectionState
import duty.DutyStatus
import hos.HosState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import malfunction.MdIndicators
import truck.TruckMotionState
import vehicle.MotionState

/**
 * What the driving screen shows: the HOS clocks of the app's HOS calculation (recalculated once a
 * minute by HosCalculatorService) and the warnings of the limits close or passed, the current duty
 * status, the adapter's connection state, the truck's motion and the MD indicators.
 */
class DrivingViewModel(application: Application) : EldViewModel(application) {

    val hosValuesObservable: LiveData<HosState?> = app.hosCalculatorManager.observeHos().asLiveData()

    /** Null while no HOS values were calculated yet. */
    val warningsObservable: LiveData<List<HosWarning>?> = hosValuesObservable.map { it?.let(::warningsOf) }

    val currentEventObservable: LiveData<DutyEvent?> =
        app.eldEventsRepository.observeLatest().flowOn(Dispatchers.IO).asLiveData()

    private val connectionState = MutableLiveData(DevicesService.deviceState)

    val currentConnectionStateObservable: LiveData<ConnectionState> = connectionState

    val truckStateObservable: LiveData<TruckMotionState> = app.truckMotionStateRepository.motionState()
        .map { if (it == MotionState.InMotion) TruckMotionState.IN_MOTION else TruckMotionState.NA }
        .asLiveData()

    val mdIconObservable: LiveData<MdIndicators> =
        app.mdIndicatorsUseCase.observeIndicators().flowOn(Dispatchers.IO).asLiveData()

    private val deviceStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            (intent.getSerializableExtra(ARG_DEVICE_STATE) as? ConnectionState)?.let { connectionState.value = it }
        }
    }

    init {
        LocalBroadcastManager.getInstance(app).registerReceiver(deviceStateReceiver, IntentFilter(ACTION_DEVICE_STATE))
        HosCalculatorService.start(app)
    }

    override fun onCleared() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(deviceStateReceiver)
        super.onCleared()
    }

    /** A limit with [WARNING_BEFORE_MS] or less left is close; with nothing left, it is over. */
    private fun warningsOf(state: HosState): List<HosWarning> = LIMITS.mapNotNull { (hosType, violation) ->
        val left = state.remaining[hosType] ?: return@mapNotNull null
        if (left > WARNING_BEFORE_MS) return@mapNotNull null
        HosWarning(app.getString(if (left > 0) violation.beforeMsgId else violation.overMsgId), left)
    }

    private companion object {
        const val ACTION_DEVICE_STATE = "com.ut.eld.action.device.state"
        const val ARG_DEVICE_STATE = "com.ut.eld.argument.device.state.changed"
        const val WARNING_BEFORE_MS = 60 * 60_000L
        val LIMITS = listOf(
            HosType.DRIVE to ViolationType.Drive,
            HosType.SHIFT to ViolationType.Shift,
            HosType.BREAK to ViolationType.Break,
            HosType.CYCLE to ViolationType.Cycle,
        )
    }
}

/** The duty status of the event, as the driving screen's button shows it. */
fun DutyEvent.dutyStatus(): DutyStatus = status
