package com.ut.eld.view.start.time

import android.content.Context
import android.location.LocationManager
import com.ut.eld.shared.Pref
import com.ut.eld.view.Loggable

/**
 * The newer of the GPS provider's last fix and the GPS time that ConfigureTimeActivity stored
 * (TimeChecker.saveLastUtcTime). Only the GPS provider counts: its time is the satellites', not
 * the device clock.
 */
class GetGpsCoordinateDataSourceImpl(context: Context) : GetGpsCoordinateDataSource, Loggable {

    private val appContext: Context = context.applicationContext ?: context

    override fun lastGpsFix(): GpsTimeFix? {
        val candidates = listOfNotNull(providerFix(), storedFix())
        return candidates.maxByOrNull { it.elapsedRealtimeMs }
    }

    private fun providerFix(): GpsTimeFix? = try {
        val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        manager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?.takeIf { it.time > 0L }
            ?.let { GpsTimeFix(it.time, it.elapsedRealtimeNanos / 1_000_000L) }
    } catch (e: SecurityException) {
        log("no location permission: ${e.message}")
        null
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun storedFix(): GpsTimeFix? {
        val utc = Pref.getUtcLocationTimeStamp()
        val at = Pref.getLocationRetrievedAt()
        return if (utc > 0L && at > 0L) GpsTimeFix(utc, at) else null
    }
}
