/*
 * Builds the spans a day's form shows. Spans stored for the profile's driver win; only when there
 * are none are spans derived from that day's events in EventRepository. A derived span runs from
 * the odometer of a driving or yard-move event to the odometer of the next event that is neither,
 * and is timed at that next event.
 */
package com.ut.eld.view.tab.profile.odometers

import app.event.EventRepository
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.tab.profile.view.ProfileRepository
import duty.DutyStatus
import odometer.Odometer2
import org.joda.time.LocalDate

class ReadOnlyOdometersUseCaseImpl(
    private val odometersRepository: OdometersRepository,
    private val profileRepository: ProfileRepository,
    private val eventRepository: EventRepository,
) : ReadOnlyOdometersUseCase {

    override fun odometersForDate(dateKey: String): List<Odometer2> {
        val profile = profileRepository.getProfile(dateKey)
        val stored = odometersRepository.forDate(profile.driverId, dateKey)
        if (stored.isNotEmpty()) return stored
        val start = LocalDate.parse(dateKey).toDateTimeAtStartOfDay(DateTimeUtil.getHomeTerminalTimeZone())
        // The day runs from midnight in the home terminal zone up to, but not including, the next
        // midnight, so a 23- or 25-hour day is covered whole. Events are sorted by time before
        // pairing.
        val events = eventRepository.listInRange(start.millis until start.plusDays(1).millis).sortedBy { it.time.millis }
        val moving = setOf(DutyStatus.DutyDriving, DutyStatus.DutyOnYardMoves)
        // Only neighbouring events are paired. A drive that turns into yard moves yields one span,
        // from the yard-move event to the stop. A drive still going at the end of the day yields
        // none.
        return events.zipWithNext()
            .filter { (from, to) -> from.status in moving && to.status !in moving }
            .mapNotNull { (from, to) ->
                val begin = from.odometer ?: return@mapNotNull null
                // A pair where either event lacks an odometer is dropped. For example, a driving
                // event at 100 followed by a non-moving event at 150 gives the span 100..150,
                // which is kept only if its distance is positive.
                val end = to.odometer ?: return@mapNotNull null
                Odometer2(
                    driverId = profile.driverId, vehicleId = from.vehicleId, date = dateKey,
                    start = begin, end = end, time = to.time.millis
                ).takeIf { it.distance > 0 }
            }
    }
}
