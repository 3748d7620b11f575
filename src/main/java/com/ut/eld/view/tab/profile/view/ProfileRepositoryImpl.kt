/*
 * Keeps one DbProfile row per driver and day in ProfileDao, creating the row on first access. Rows
 * flagged needSync are sent through ProfileRemoteDataSource together with that day's odometer
 * spans. Each of the four update methods sets needSync, and needOdometersSync is passed to
 * sendProfile as its third argument. Whenever the distance is written, it is recomputed from
 * OdometersRepository. Writers share this object's lock, while syncAll makes its network calls
 * outside the lock and clears flags only through markSynced.
 */
package com.ut.eld.view.tab.profile.view

import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.room.ProfileDao
import com.ut.eld.view.tab.profile.data.model.DbProfile
import com.ut.eld.view.tab.profile.data.model.DbProfileVehicle
import com.ut.eld.view.tab.profile.data.model.ProfileRemoteDataSource
import com.ut.eld.view.tab.profile.odometers.OdometersRepository
import kotlinx.coroutines.flow.Flow
import sessiondata.SessionDataUseCase

class ProfileRepositoryImpl(
    private val profileDao: ProfileDao,
    private val remoteDataSource: ProfileRemoteDataSource,
    private val odometersRepository: OdometersRepository,
    private val sessionDataUseCase: SessionDataUseCase,
) : ProfileRepository, Loggable {

    /**
     * Read from the session on each access. Methods copy it into a local once, so a single call
     * works for one driver.
     */
    private val driverId: Long
        get() = sessionDataUseCase.driverId()

    @Synchronized
    override fun getProfile(dateKey: String): DbProfile {
        val driverId = driverId
        profileDao.findForDate(driverId, dateKey)?.let { return it }
        val profile = DbProfile(driverId = driverId, date = dateKey)
        // A day without a row gets a new one, returned with the row id that insert gives. The lock
        // keeps two callers on this instance from inserting the same day twice.
        return profile.copy(id = profileDao.insert(profile))
    }

    override fun observeProfile(dateKey: String): Flow<DbProfile?> =
        profileDao.observeForDate(driverId, dateKey)

    @Synchronized
    override fun saveProfile(profile: DbProfile) {
        // The id and driver come from the stored row, so the caller's copy cannot move the form to
        // another row or driver. The caller's distance is replaced by the sum of the stored spans.
        val stored = getProfile(profile.date)
        profileDao.update(
            profile.copy(
                id = stored.id,
                driverId = stored.driverId,
                distance = odometersRepository.distanceForDate(stored.driverId, profile.date),
                needSync = true,
                needOdometersSync = false
            )
        )
    }

    @Synchronized
    override fun addVehicle(dateKey: String, vehicle: DbProfileVehicle): Boolean {
        val profile = getProfile(dateKey)
        if (profile.vehicleList.any { it.id == vehicle.id }) return false
        profileDao.update(
            profile.copy(vehicleList = profile.vehicleList + vehicle, needSync = true, needOdometersSync = false)
        )
        return true
    }

    @Synchronized
    override fun updateVin(dateKey: String, vin: String): Boolean {
        val profile = getProfile(dateKey)
        if (profile.vin == vin) return false
        profileDao.update(profile.copy(vin = vin, needSync = true, needOdometersSync = false))
        return true
    }

    @Synchronized
    override fun onOdometersChanged(dateKey: String) {
        // If needSync is false, needOdometersSync becomes true. If needSync is already true,
        // needOdometersSync keeps its value: false for a pending full send, true for a pending
        // odometers-only send.
        val profile = getProfile(dateKey)
        // A pending full sync also carries the odometers, so it stays a full one.
        profileDao.update(
            profile.copy(
                distance = odometersRepository.distanceForDate(profile.driverId, dateKey),
                needSync = true,
                needOdometersSync = !profile.needSync || profile.needOdometersSync
            )
        )
    }

    override fun syncAll(): Boolean {
        val driverId = driverId
        val notSynced = profileDao.getNotSynced(driverId)
        log("syncAll: ${notSynced.size} not synced")
        for (profile in notSynced) {
            val odometers = odometersRepository.forDate(driverId, profile.date)
            // A failed send leaves the flags set for the next call.
            if (remoteDataSource.sendProfile(profile, odometers, profile.needOdometersSync)) {
                markSynced(profile)
            }
        }
        // True only when no unsynced row remains, including rows flagged again during this call.
        return profileDao.getNotSynced(driverId).isEmpty()
    }

    /** Clears the flags unless the form changed while it was being sent. */
    @Synchronized
    private fun markSynced(sent: DbProfile) {
        val current = profileDao.findForDate(sent.driverId, sent.date) ?: return
        // Equal rows mean the sent copy is still the stored one. A span saved during the send
        // changes the distance, so the flags stay set and the form is sent again next time.
        if (current == sent) {
            profileDao.update(current.copy(needSync = false, needOdometersSync = false))
        }
    }
}
