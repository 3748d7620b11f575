/*
 * Splits a drive that is still going at midnight. When the latest event is driving or yard moves
 * and has an odometer, the span from that reading to the current one is stored through
 * SaveOdometerUseCase on the day that just ended, and the event's odometer is then moved up.
 */
package com.ut.eld.view.tab.profile.odometers

import app.event.EventRepository
import com.ut.eld.shared.DateTimeUtil
import duty.DutyStatus
import org.joda.time.DateTime

class SaveMidnightOdometerUseCaseImpl(
    private val saveOdometerUseCase: SaveOdometerUseCase,
    private val eventRepository: EventRepository,
) : SaveMidnightOdometerUseCase {

    override fun save(now: DateTime, currentOdometer: Double): Boolean {
        val last = eventRepository.findLatest() ?: return false
        // Any other latest status stores nothing.
        if (last.status != DutyStatus.DutyDriving && last.status != DutyStatus.DutyOnYardMoves) return false
        val start = last.odometer ?: return false
        // One millisecond before the first moment of the new day, in the home terminal zone, falls
        // on the day that ended.
        val endedDay = now.withZone(DateTimeUtil.getHomeTerminalTimeZone()).minusMillis(1).toString("yyyy-MM-dd")
        val saved = saveOdometerUseCase.save(start, currentOdometer, last.vehicleId, endedDay)
        if (saved) {
            // The next span of this drive starts at midnight's reading.
            eventRepository.updateOdometers(last.id, currentOdometer, last.engineHours)
        }
        return saved
    }
}
