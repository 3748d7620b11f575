package com.ut.eld.view.tab.dvir.data.repository

import com.ut.eld.api.model.dvir.DbDvir

/**
 * Vehicle inspection reports kept in Room and sent to the server. Blocking calls run off the main
 * thread.
 */
interface DvirRepository {
    /** Stores the report (new or edited) and marks it for sync. */
    fun save(dvir: DbDvir)

    /** The driver's reports of the day (yyyy-MM-dd), deleted ones left out. */
    fun forDate(driverId: Long, dateKey: String): List<DbDvir>

    /** Marks the report deleted; one the server never had is removed at once. */
    fun delete(driverId: Long, offlineId: String)

    /** Sends new and edited reports and deletions; true when nothing is left to send. */
    suspend fun sync(): Boolean
}
