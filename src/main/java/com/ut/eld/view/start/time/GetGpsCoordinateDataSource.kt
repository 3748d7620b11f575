package com.ut.eld.view.start.time

/** A GPS fix's UTC time and when (elapsed realtime) it was taken. */
data class GpsTimeFix(val utcMillis: Long, val elapsedRealtimeMs: Long)

interface GetGpsCoordinateDataSource {
    /** The newest GPS fix known, or null without one. */
    fun lastGpsFix(): GpsTimeFix?
}
