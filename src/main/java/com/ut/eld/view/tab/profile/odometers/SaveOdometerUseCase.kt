package com.ut.eld.view.tab.profile.odometers

/** Records the odometer span of a finished drive on the day's form. */
interface SaveOdometerUseCase {
    /**
     * Stores the span [start]..[end] of [vehicleId] on the day [dateKey] (yyyy-MM-dd, home
     * terminal zone), updates the form's distance and withdraws the day's certification when it
     * had one. False (nothing stored) unless end is above a positive start. Blocking.
     */
    fun save(start: Double, end: Double, vehicleId: Long, dateKey: String): Boolean
}
