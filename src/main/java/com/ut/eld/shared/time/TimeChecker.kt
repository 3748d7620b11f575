package com.ut.eld.shared.time

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import com.ut.eld.App
import com.ut.eld.TimeIsIncorrectActivity
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.view.ConfigureTimeActivity
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@Suppress("MemberVisibilityCanBePrivate")
class TimeChecker {
  companion object {
    private const val TAG = "TimeChecker"

    const val IS_ANTI_CHIT_DISABLED = false
    const val ALLOWED_TIME_DIFF = 7L

    private fun getGpsAndSystemTimeDiff(): Long {
      val utcLocationTimeStamp = Pref.getUtcLocationTimeStamp()
      val locationRetrievedAt = Pref.getLocationRetrievedAt()
      if (locationRetrievedAt == -1L || utcLocationTimeStamp == -1L) return -1L

      // Time elapsed since the fix was stored, deep sleep included, carries the saved GPS time
      // forward to the present.
      var timeSinceUtcReceived = SystemClock.elapsedRealtime() - locationRetrievedAt
      if (timeSinceUtcReceived < 0) {
        // Elapsed time is behind the stored moment; treat as no time elapsed
        timeSinceUtcReceived = 0
      }

      val now = DateTime.now(DateTimeZone.UTC)
      // Example: a stored fix of 12:00:00 plus 90 s elapsed gives 12:01:30; a device clock at
      // 12:09:00 then differs by 450000 ms.
      val gpsTime = DateTime(utcLocationTimeStamp + timeSinceUtcReceived , DateTimeZone.UTC)
      var diff = now.millis - gpsTime.millis
      // The sign is dropped, so a clock running ahead or behind counts the same.
      if (diff < 0) diff *= -1

      return diff
    }

    fun isGpsTimeAndDeviceTimeDifference(): Boolean {
      val timeDiff = getGpsAndSystemTimeDiff()
      // Time is not initialized yet
      if (timeDiff == -1L) return true
      // Seven minutes is 420000 ms; reaching it exactly already counts as a mismatch.
      if (timeDiff >= TimeUnit.MINUTES.toMillis(ALLOWED_TIME_DIFF)) {
        return true
      }
      return false
    }

    fun isTimeAutomatic(context: Context): Boolean {
      return android.provider.Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1
    }

    fun isTimeOkay(): Boolean {
      // Time is only checked while a session exists
      val sessionId = Pref.getSessionId()
      if (!TextUtils.isEmpty(sessionId)) {
        val app = App.getInstance()
        // Manual time fails at once; the GPS comparison only runs with automatic time on.
        if (!isTimeAutomatic(app)) {
          TimeIsIncorrectActivity.launch()
          return false
        }
        if (isGpsTimeAndDeviceTimeDifference()) {
          // Still returns true after opening the configure screen.
          ConfigureTimeActivity.launch(App.getInstance())
        } else if (isGpsTimeAndDeviceTimeDifference()) {
          TimeIsIncorrectActivity.launch()
        }
      }
      return true
    }

    fun logTime() {
      val utcSystem = DateTime.now().withZone(DateTimeZone.UTC)
      val carrierProvidedTimeDiff = getGpsAndSystemTimeDiff()
      Logger.logToFileNew(TAG, "[TIME_CHECK] :: [UTC_SYSTEM] :: $utcSystem")
      Logger.logToFileNew(TAG, "[TIME_CHECK] :: [UTC_CORRECTED] :: ${DateTimeUtil.utcNow()}")
      Logger.logToFileNew(
        TAG,
        "[TIME_CHECK] :: [DIFF] ${if (carrierProvidedTimeDiff != -1L) DateTimeUtil.formatHhMmSs(carrierProvidedTimeDiff) else -1}"
      )
    }

    /**
     * IMPORTANT: must receive actual UTC time
     */
    fun saveLastUtcTime(timeMillis: Long) {
      Pref.setKeyUtcLocationTimestamp(timeMillis)
      Pref.saveLocationRetrievedAt()
      Logger.d(TAG,"[TIME_CHECK] :: [OBTAINED] :: ${DateTime.now(DateTimeZone.UTC).withMillis(timeMillis)}")
      Logger.d(TAG,"[TIME_CHECK] :: [DEVICE] :: ${DateTime.now(DateTimeZone.UTC)}")
    }
  }
}
