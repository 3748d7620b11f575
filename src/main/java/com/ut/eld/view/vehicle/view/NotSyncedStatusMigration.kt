/*
 * Runs against an open Realm: it finds the current driver's statuses flagged needSync, then
 * converts and inserts each one through the activity's app database.
 */
package com.ut.eld.view.vehicle.view

import android.util.Log

import com.ut.eld.api.model.DriverStatus
import com.ut.eld.shared.Pref
import com.ut.eld.write

import io.realm.Realm

// Moves the driver's statuses still waiting for sync into the events table, then removes them from Realm.
class NotSyncedStatusMigration(val activity: ConfirmVehicleActivityKt) : (Realm) -> Unit {
    override fun invoke(it: Realm) {
        val driverId = Pref.getDriverId()
        val statuses = it.where(DriverStatus::class.java)
            .equalTo("driverId", driverId)
            .equalTo("needSync", true)
            .findAll()
        Log.d("[MIGRATE]", "not synced statuses ${statuses.size}")

        if (!statuses.isEmpty()) {
            for (status in statuses) {
                // A status whose toEldEvent gives null is skipped, yet the deletion below still
                // removes it.
                status.toEldEvent()?.let { event ->
                    activity.app.database.eldEventsDao().insert(event)
                }
            }
            // The deletion runs inside a Realm write and only when at least one status was found.
            it.write { statuses.deleteAllFromRealm() }
        }
    }
}
