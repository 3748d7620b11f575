package com.ut.eld.view.tab.profile.view

import com.ut.eld.view.tab.profile.data.model.DbProfile
import com.ut.eld.view.tab.profile.data.model.DbProfileVehicle
import kotlinx.coroutines.flow.Flow

/**
 * The current driver's daily forms, by day key (yyyy-MM-dd, home terminal zone). Calls block on
 * the database (and syncAll on the network), so they run off the main thread.
 */
interface ProfileRepository {
    /** The stored form of the day, or a new empty one (stored as well). */
    fun getProfile(dateKey: String): DbProfile
    fun observeProfile(dateKey: String): Flow<DbProfile?>

    /** Stores a form the driver edited and marks it for a full sync. */
    fun saveProfile(profile: DbProfile)

    /** Adds the vehicle to the day's form unless it is listed; true when added. */
    fun addVehicle(dateKey: String, vehicle: DbProfileVehicle): Boolean

    /** Sets the VIN on the day's form; true when it changed. */
    fun updateVin(dateKey: String, vin: String): Boolean

    /** Recomputes the day's distance from its odometer spans and marks the odometers for sync. */
    fun onOdometersChanged(dateKey: String)

    /** Sends every form not yet synced; true when none is left. */
    fun syncAll(): Boolean
}
