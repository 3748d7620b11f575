package com.ut.eld.view.tab.profile.odometers

/**
 * Fills the odometer and engine hours of the event logged at login (when no adapter was connected
 * yet) from the first adapter readings of the session.
 */
interface OdometersAfterLoginUseCase {
    fun updateLoginOdometers(odometer: Double, engineHours: Double)
}
