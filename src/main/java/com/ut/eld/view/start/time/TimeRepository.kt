package com.ut.eld.view.start.time

import org.joda.time.DateTime

interface TimeRepository {
    /** The present moment by the last GPS fix carried forward on the elapsed-realtime clock; null without a fix. */
    fun gpsTimeNow(): DateTime?
}
