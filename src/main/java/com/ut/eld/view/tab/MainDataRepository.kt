package com.ut.eld.view.tab

import androidx.annotation.WorkerThread
import com.ut.eld.App
import com.ut.eld.data.UserData
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.tab.profile.data.model.Odometer
import com.ut.eld.view.tab.profile.data.model.Profile
import odometer.Odometer2
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * A day's data as the main screen's tabs show and edit it, read from and written to the app's
 * profile and odometer repositories. Calls block on the database (saveProfile on the network
 * too), so they run off the main thread.
 */
class MainDataRepository(private val app: App) {

    /** The day's form, and whether the driver may no longer change it. */
    class DayData(val profile: Profile, val isProfileReadOnly: Boolean)

    /** The stored form of the day (yyyy-MM-dd) with its odometer spans and the carrier's details. */
    @WorkerThread
    fun getDayData(dateKey: String): DayData {
        val profile = Profile.of(app.profileRepository.getProfile(dateKey))
        val spans = app.readOnlyOdometersUseCase.odometersForDate(dateKey)
        for (vehicle in profile.vehicleList) {
            spans.filter { it.vehicleId == vehicle.id }.mapTo(vehicle.odometers) { span ->
                Odometer().apply {
                    start = span.start.toInt()
                    end = span.end.toInt()
                    distance = span.distance.toInt()
                    time = DateTimeUtil.dateTimeToUtcString(DateTime(span.time))
                    vehicleId = span.vehicleId
                }
            }
        }
        profile.companyName = UserData.driver.companyName
        profile.companyAddress = UserData.driver.companyAddress
        profile.homeTerminalAddress = UserData.driver.homeTerminalAddress
        return DayData(profile, UserData.isProfileReadOnly(dateKey))
    }

    /**
     * Stores the form the driver edited, withdraws the day's certification and sends what is not
     * synced yet. [odometers], when given, replace the day's spans. True when the server took all.
     */
    @WorkerThread
    fun saveProfile(profile: Profile, odometers: List<Odometer>?): Boolean {
        val driverId = app.sessionDataUseCase.driverId()
        if (odometers != null) {
            app.odometersRepository.forDate(driverId, profile.date).forEach { app.odometersRepository.delete(it.id) }
            for (odometer in odometers) {
                app.odometersRepository.save(
                    Odometer2(
                        driverId = driverId, vehicleId = odometer.vehicleId, date = profile.date,
                        start = odometer.start.toDouble(), end = odometer.end.toDouble(),
                        time = DateTime(odometer.time.ifEmpty { null }, DateTimeZone.UTC).millis
                    )
                )
            }
        }
        app.profileRepository.saveProfile(profile.toDbProfile(driverId))
        app.signatureRepository.invalidateSignatures(profile.date)
        return app.profileRepository.syncAll()
    }
}
