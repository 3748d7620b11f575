/*
 * Adds an intermediate-location duty event while the driver is driving and an hour has passed
 * since the driver's last driving or intermediate-location event, as the repository returns it.
 * logIfDue checks the session, the current duty status and that event, then inserts the new event
 * with the given odometer, engine hours and location, and logs a line. It returns true only when
 * it inserted. Because it is synchronized, two callers cannot both insert for the same hour.
 */
package com.ut.eld.usecase.intermid

import android.content.Context
import app.event.EventOwner
import app.event.EventRepository
import app.event.model.DutyEvent
import app.event.model.DutyEventHelper
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.view.Loggable
import duty.DutyStatus
import intermediate.IntermediateLocationUseCase
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase
import java.util.concurrent.TimeUnit

class IntermediateLocationUseCaseImpl(
    private val context: Context,
    private val sessionDataUseCase: SessionDataUseCase,
    private val timeUseCase: TimeNowUseCase,
    private val eventRepository: EventRepository,
) : IntermediateLocationUseCase, Loggable {

    @Synchronized
    override fun logIfDue(location: ELDLocation?, odometer: Double?, engineHours: Double?): Boolean {
        if (!sessionDataUseCase.isSessionActive()) return false
        if (!DutyEventHelper.isDriving(eventRepository.pickType(*DutyEventHelper.dutyStatusTypes()))) return false
        val last = eventRepository
            .findByOwner(EventOwner.DriverOwner, 1, DutyStatus.DutyDriving, DutyStatus.IntermediateLocation)
            .firstOrNull() ?: return false
        val now = timeUseCase.now()
        // Example: with the last event at 10:00, now at 10:59 is 59 minutes, below the 60-minute
        // interval, so nothing is logged; at 11:00 it logs, and the new event becomes the next
        // baseline.
        if (now.millis - last.time.millis < INTERVAL_MS) return false
        eventRepository.insertAll(
            DutyEvent(
                dateTime = now,
                status = DutyStatus.IntermediateLocation,
                driverId = sessionDataUseCase.driverId(),
                vehicleId = sessionDataUseCase.vehicleId(),
                odometer = odometer,
                engineHours = engineHours,
                coordinates = location?.eldFormattedCoordinates.orEmpty(),
                locationDescription = location?.geoCodedName.orEmpty(),
            )
        )
        logToFile("[INTERMEDIATE] logged at $now, ${location?.eldFormattedCoordinates}")
        return true
    }

    private companion object {
        val INTERVAL_MS = TimeUnit.MINUTES.toMillis(60)
    }
}
