package com.ut.eld.view.tab.profile.odometers

import org.joda.time.DateTime

/**
 * At the turn of the day a drive still going on is split: the span driven so far is saved on the
 * day that ended.
 */
interface SaveMidnightOdometerUseCase {
    /** [now] is the first moment of the new day; [currentOdometer] the reading then. Blocking. */
    fun save(now: DateTime, currentOdometer: Double): Boolean
}
