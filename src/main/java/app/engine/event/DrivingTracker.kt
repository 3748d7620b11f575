package app.engine.event

import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.Logger

/**
 * One drive as the adapter's speed shows it: [start] when the truck starts moving, [stop] when it
 * stands; the span (odometer and time) goes to the driving log. [drivingStart] is the odometer at
 * the start, -1 while not driving.
 */
class DrivingTracker {
    @JvmField
    var drivingStart: Double = -1.0
    private var startTime: Long = -1

    fun start(time: Long, odometer: Double) {
        drivingStart = odometer
        startTime = time
        Logger.logToFileDriving(TAG, "start at $time, odometer $odometer")
    }

    fun stop(odometer: Double, time: Long, location: ELDLocation?) {
        if (drivingStart == -1.0) return
        Logger.logToFileDriving(
            TAG, "stop at $time after ${(time - startTime) / 1000} s, odometer $drivingStart..$odometer " +
                    "(${odometer - drivingStart}), location $location"
        )
        drivingStart = -1.0
        startTime = -1
    }

    private companion object {
        const val TAG = "DrivingTracker"
    }
}
