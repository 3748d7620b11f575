package com.ut.eld.view.tab.profile.odometers

import kotlinx.coroutines.flow.Flow
import odometer.Odometer2

/**
 * The odometer spans of the driver's daily profiles, by day key (yyyy-MM-dd, home terminal zone).
 * Calls block on the database, so they run off the main thread.
 */
interface OdometersRepository {
    /** Stores the span and returns its row id; a span with the same id is replaced. */
    fun save(odometer: Odometer2): Long
    fun forDate(driverId: Long, dateKey: String): List<Odometer2>
    fun observeForDate(driverId: Long, dateKey: String): Flow<List<Odometer2>>
    /** Both ends inclusive. */
    fun forDates(driverId: Long, fromKey: String, toKey: String): List<Odometer2>
    /** The sum of the day's spans. */
    fun distanceForDate(driverId: Long, dateKey: String): Double
    fun delete(id: Long)
}
