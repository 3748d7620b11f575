package com.ut.eld.view.tab.profile.odometers

import odometer.Odometer2

/** The odometer spans shown on a day's form. */
interface ReadOnlyOdometersUseCase {
    /**
     * The stored spans of the day (yyyy-MM-dd); without any, the spans the day's driving events
     * and the readings of the events that ended them give. Blocking.
     */
    fun odometersForDate(dateKey: String): List<Odometer2>
}
