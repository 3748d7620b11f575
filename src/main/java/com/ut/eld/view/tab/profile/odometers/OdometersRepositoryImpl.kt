/*
 * Passes each odometer-span call straight to OdometersDao on the caller's thread. Only the day's
 * distance is worked out here, from the spans forDate returns.
 */
package com.ut.eld.view.tab.profile.odometers

import com.ut.eld.view.chat.core.room.OdometersDao
import kotlinx.coroutines.flow.Flow
import odometer.Odometer2

class OdometersRepositoryImpl(private val odometersDao: OdometersDao) : OdometersRepository {

    override fun save(odometer: Odometer2): Long = odometersDao.insert(odometer)

    override fun forDate(driverId: Long, dateKey: String): List<Odometer2> =
        odometersDao.findForDate(driverId, dateKey)

    override fun observeForDate(driverId: Long, dateKey: String): Flow<List<Odometer2>> =
        odometersDao.observeForDate(driverId, dateKey)

    override fun forDates(driverId: Long, fromKey: String, toKey: String): List<Odometer2> =
        odometersDao.findForDates(driverId, fromKey, toKey)

    /**
     * Zero for a day with no spans; spans with distances 12.5 and 30 give 42.5.
     */
    override fun distanceForDate(driverId: Long, dateKey: String): Double =
        forDate(driverId, dateKey).sumOf { it.distance }

    override fun delete(id: Long) = odometersDao.delete(id)
}
