/*
 * Declares summing, saving and extending time ranges given as start and end times.
 */
package app.location.tracking

import org.joda.time.DateTime

interface SessionTimeTracker {
    fun totalDuration(rangeStart: DateTime, rangeEnd: DateTime): Long
    fun saveRange(startTime: DateTime, endTime: DateTime): Boolean
    fun updateRangeEnd(startTime: DateTime, endTime: DateTime)
}
