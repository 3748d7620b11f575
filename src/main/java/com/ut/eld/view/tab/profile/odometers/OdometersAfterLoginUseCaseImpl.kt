package com.ut.eld.view.tab.profile.odometers

import app.event.EventRepository
import com.ut.eld.App
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.Loggable
import sessiondata.SessionDataUseCase
import state.SharedKeyValueStorage
import time.TimeNowUseCase

/**
 * Once per session, on the first positive odometer: the driver's latest event, when it is from the
 * last day and carries no odometer, gets the readings. The work runs on the disk executor.
 */
class OdometersAfterLoginUseCaseImpl(
    private val app: App,
    private val sessionDataUseCase: SessionDataUseCase,
    private val storage: SharedKeyValueStorage,
    private val eventRepository: EventRepository,
    private val timeUseCase: TimeNowUseCase,
) : OdometersAfterLoginUseCase, Loggable {

    override fun updateLoginOdometers(odometer: Double, engineHours: Double) {
        if (odometer <= 0 || !sessionDataUseCase.hasSession()) return
        val key = KEY_DONE + sessionDataUseCase.getSessionId()
        if (storage.getBoolean(key)) return
        storage.putBoolean(key, true)
        AppExecutors.diskIO.execute {
            val latest = eventRepository.findLatest()
            val dayAgo = timeUseCase.now().minusDays(1)
            if (latest != null && latest.driverId == sessionDataUseCase.driverId() &&
                latest.odometer == null && latest.time.isAfter(dayAgo)
            ) {
                eventRepository.updateOdometers(latest.id, odometer, engineHours)
                logToFile("login event ${latest.id} (${latest.status}) odometer $odometer engine hours $engineHours")
            } else {
                log("no login event to update (${app.javaClass.simpleName})")
            }
        }
    }

    private companion object {
        const val KEY_DONE = "login_odometers_done_"
    }
}
