/*
 * Performs a session logoff. It calculates the odometer and engine-hours values, gets the current
 * location and records a SessionLogoff event locally. It then sends the location and both values
 * to the logoff endpoint and returns the wrapped response. The local event is recorded before the
 * network call, so it is kept whatever the server answers. When the database is flagged
 * unavailable, the returned result is forced to success.
 */
package com.ut.eld.data.repository

import odometer.OdometerCalculator
import androidx.annotation.WorkerThread
import com.ut.eld.App
import com.ut.eld.GetLocationUseCase
import com.ut.eld.getLocationOrNull
import com.ut.eld.api.Resource
import com.ut.eld.api.ResourceStatus
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.view.chat.core.network.RetrofitModule
import duty.DutyStatus
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object LogOffRepo {
    private val TAG = LogOffRepo::class.java.simpleName

    private fun log(msg: String) {
        Logger.logToFileNew(TAG, "[LOGOFF] :: $msg")
    }

    @WorkerThread
    suspend fun logOff(app: App, getLocationUseCase: GetLocationUseCase): Resource<BaseEldResponse> {
        val odo = OdometerCalculator.calculate(app.eldDataUseCase.odometerEntity(), app.timeUseCase)
        val eng = OdometerCalculator.calculate(app.eldDataUseCase.engineHoursEntity(), app.timeUseCase)

        val currentLocation = getLocationUseCase
                .getLocationResult(true)
                .getLocationOrNull()

        log("[ODOMETER] : $odo")
        log("[ENGINE HOURS] : $eng")
        log("[COORDINATES] : $currentLocation")

        app.logEldEventUseCase.logEvent(DutyStatus.SessionLogoff, DateTime.now(DateTimeZone.UTC), showOnSummary = true)

        val resource = Resource.fromCall(
                RetrofitModule
                        .eldApi
                        .logOff(
                                currentLocation?.eldFormattedCoordinates ?: "",
                                odo.toString(),
                                eng.toString()
                        )
        )
        log(resource.inspect())

        // Without a local database the logoff is treated as successful
        if (!Pref.isDatabaseAvailable()) {
            log("DB unavailable!")
            resource.status = ResourceStatus.SUCCESS
        }
        return resource
    }
}
