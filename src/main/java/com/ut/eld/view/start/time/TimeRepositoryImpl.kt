package com.ut.eld.view.start.time

import android.os.SystemClock
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class TimeRepositoryImpl(
    private val gpsCoordinateDataSource: GetGpsCoordinateDataSource
) : TimeRepository {

    override fun gpsTimeNow(): DateTime? {
        val fix = gpsCoordinateDataSource.lastGpsFix() ?: return null
        val elapsed = SystemClock.elapsedRealtime() - fix.elapsedRealtimeMs
        // A fix from before the last reboot has a meaningless elapsed time.
        if (elapsed < 0L) return null
        return DateTime(fix.utcMillis + elapsed, DateTimeZone.UTC)
    }
}
