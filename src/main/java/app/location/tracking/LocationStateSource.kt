/*
 * Declares per-driver storage of time ranges, with inserts, lookup by range and end-time updates
 * by start time.
 */
package app.location.tracking

import location.LocationStateEntity

interface LocationStateSource {
    fun insert(item: LocationStateEntity): Boolean
    fun findInRange(driverId: Long, range: LongRange): List<LocationStateEntity>
    fun updateEndTime(driverId: Long, startTime: Long, endTime: Long)
}
