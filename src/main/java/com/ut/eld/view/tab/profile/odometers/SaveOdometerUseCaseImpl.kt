/*
 * Stores one finished odometer span for a vehicle on a day's form. Inside an EventDataSource
 * transaction it loads or creates the day's profile, skips a span already stored, saves the new
 * one, adds the vehicle to the form when it is missing and has ProfileRepository recompute the
 * distance. Withdrawing the day's certification follows the transaction.
 */
package com.ut.eld.view.tab.profile.odometers

import com.ut.eld.view.Loggable
import com.ut.eld.view.tab.profile.data.model.DbProfileVehicle
import com.ut.eld.view.tab.profile.view.ProfileRepository
import com.ut.eld.view.tab.signredesign.SignatureRepository
import highlights.EventDataSource
import odometer.Odometer2

class SaveOdometerUseCaseImpl(
    private val odometersRepository: OdometersRepository,
    private val profileRepository: ProfileRepository,
    private val signatureRepository: SignatureRepository,
    private val eventDataSource: EventDataSource,
) : SaveOdometerUseCase, Loggable {

    override fun save(start: Double, end: Double, vehicleId: Long, dateKey: String): Boolean {
        // Readings of 0 or less, or an end not above the start, are refused before any database
        // work; for example, 1200..1200 stores nothing.
        if (start <= 0 || end <= start) {
            log("save: incorrect odometer $start..$end")
            return false
        }
        var stored = false
        eventDataSource.inTransaction {
            val profile = profileRepository.getProfile(dateKey)
            // A span counts as already stored when the same vehicle has one with this start on
            // that day, so a repeated call for the same drive adds no second row.
            if (odometersRepository.forDate(profile.driverId, dateKey).any { it.vehicleId == vehicleId && it.start == start }) {
                log("save: span from $start already stored")
                return@inTransaction
            }
            odometersRepository.save(
                Odometer2(
                    driverId = profile.driverId,
                    vehicleId = vehicleId,
                    date = dateKey,
                    start = start,
                    end = end,
                    time = System.currentTimeMillis()
                )
            )
            // The vehicle is listed with an empty name and the form's VIN. addVehicle sets
            // needSync first, so the onOdometersChanged call below keeps the pending sync a full
            // one.
            if (profile.vehicleList.none { it.id == vehicleId }) {
                profileRepository.addVehicle(dateKey, DbProfileVehicle(vehicleId, "", profile.vin))
            }
            profileRepository.onOdometersChanged(dateKey)
            stored = true
        }
        // Only a day that got a new span loses its certification, and invalidateSignatures leaves
        // a day with no signature alone.
        if (stored) {
            signatureRepository.invalidateSignatures(dateKey)
        }
        return true
    }
}
