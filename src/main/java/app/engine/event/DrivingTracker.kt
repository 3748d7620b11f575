package app.engine.event

import app.event.model.DutyEventHelper
import com.ut.eld.App
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.data.UserData
import com.ut.eld.shared.Logger
import duty.DutyStatus
import eventsusecase.LogEldEventUseCase.LogEldEventResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.joda.time.DateTime

/**
 * One drive as the adapter's speed shows it: [start] when the truck starts moving records the
 * logged-in driver's Driving status (the adapter's odometer and engine hours go with it, as with
 * any event the app logs), [stop] when it stands ends that drive with On duty. A driver already
 * driving, or in personal conveyance or yard moves, keeps his status. [drivingStart] is the
 * odometer at the start, -1 while not driving.
 */
class DrivingTracker {
    private val app: App get() = App.getInstance()

    @JvmField
    var drivingStart: Double = -1.0
    private var startTime: Long = -1

    /** The tracker logged the Driving status of this drive, so [stop] ends it. */
    private var isDrivingLogged = false

    // One at a time, so a drive's end is logged after its start.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    fun start(time: Long, odometer: Double) {
        drivingStart = odometer
        startTime = time
        Logger.logToFileDriving(TAG, "start at $time, odometer $odometer")
        val location = UserData.lastLocation
        scope.launch {
            val current = app.eldEventsRepository.pickType(*DutyEventHelper.dutyStatusTypes())
            if (DutyEventHelper.isDriving(current) || DutyEventHelper.isSpecialStatus(current)) {
                Logger.logToFileDriving(TAG, "$current stays")
                return@launch
            }
            isDrivingLogged = log(DutyStatus.DutyDriving, time, location)
        }
    }

    fun stop(odometer: Double, time: Long, location: ELDLocation?) {
        if (drivingStart == -1.0) return
        Logger.logToFileDriving(
            TAG, "stop at $time after ${(time - startTime) / 1000} s, odometer $drivingStart..$odometer " +
                    "(${odometer - drivingStart}), location $location"
        )
        drivingStart = -1.0
        startTime = -1
        scope.launch {
            if (!isDrivingLogged) return@launch
            isDrivingLogged = false
            // The driver may have changed his status while moving: only a drive still on ends.
            if (DutyEventHelper.isDriving(app.eldEventsRepository.pickType(*DutyEventHelper.dutyStatusTypes()))) {
                log(DutyStatus.DutyOn, time, location)
            }
        }
    }

    /** Logs [status] at [time] as the change-status form does; true when it was recorded. */
    private suspend fun log(status: DutyStatus, time: Long, location: ELDLocation?): Boolean {
        val result = app.logEldEventUseCase.logEvent(status, DateTime(time), location)
        Logger.logToFileDriving(TAG, "$status at $time -> $result")
        if (result !is LogEldEventResult.LogEldEventSuccess) return false
        UserData.currentDutyEvent = app.eldEventsRepository.findById(result.id)
        return true
    }

    private companion object {
        const val TAG = "DrivingTracker"
    }
}
