package com.ut.eld.threading

import com.ut.eld.App
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.getLocationOrNull
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Fetches the device location off the main thread (with its geocoded name when [geocoded]), runs
 * [callback] there with the fix (null when none came) and the best time known, then hands the
 * callback's result to [onResult] on the main thread. With [useFixTime] the time is the fix's own
 * (GPS) time when there is a fix, else the device's UTC now.
 */
class LocationFetchTask<T>(
    private val geocoded: Boolean,
    private val useFixTime: Boolean,
    callback: LocationFetchCallback<T>,
    onResult: BackgroundTask.Callback<T>?
) {

    constructor(geocoded: Boolean, callback: LocationFetchCallback<T>, onResult: BackgroundTask.Callback<T>?) :
            this(geocoded, false, callback, onResult)

    fun interface LocationFetchCallback<T> {
        fun doInBackground(location: ELDLocation?, time: DateTime): T?
    }

    private val task = BackgroundTask({
        val location = fetch()
        val time = if (useFixTime && location != null && location.time > 0L) {
            DateTime(location.time, DateTimeZone.UTC)
        } else {
            DateTimeUtil.utcNow()
        }
        callback.doInBackground(location, time)
    }, onResult)

    private fun fetch(): ELDLocation? = try {
        val useCase = App.getInstance()?.getLocationUseCase
        if (useCase == null) null else runBlocking { useCase.getLocation(geocoded).getLocationOrNull() }
    } catch (e: Exception) {
        Logger.e(TAG, "location fetch failed", e)
        null
    }

    fun cancel() = task.cancel()

    private companion object {
        const val TAG = "LocationFetchTask"
    }
}
