/*
 * Keeps DVIRs in the Room DAO with a needSync flag and pushes them through the remote data source.
 * save and delete only mark rows. sync runs on the IO dispatcher behind a Mutex. It first sends
 * the reports that the Realm days hold, then sends deletions one by one and changed reports in one
 * batch. It returns true only when nothing is left unsynced.
 */
package com.ut.eld.view.tab.dvir.data.repository

import com.ut.eld.RealmProvider
import com.ut.eld.api.model.HistoryDay
import com.ut.eld.api.model.dvir.DbDvir
import com.ut.eld.api.model.dvir.DvirDao
import com.ut.eld.data.CreateDvirInteractor
import com.ut.eld.shared.Pref
import com.ut.eld.view.Loggable
import com.ut.eld.view.tab.dvir.data.DvirRemoteDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class DvirRepositoryImpl(
    private val dvirDao: DvirDao,
    private val remoteDataSource: DvirRemoteDataSource,
) : DvirRepository, Loggable {

    /**
     * Stops two syncs from sending the same rows at once; a second caller waits until the first
     * one finishes.
     */
    private val syncMutex = Mutex()

    override fun save(dvir: DbDvir) {
        dvirDao.insert(dvir.copy(needSync = true))
    }

    override fun forDate(driverId: Long, dateKey: String): List<DbDvir> =
        dvirDao.findForDate(driverId, dateKey)

    override fun delete(driverId: Long, offlineId: String) {
        val dvir = dvirDao.findByOfflineId(driverId, offlineId) ?: return
        // An empty uniqueId means the server never received the report, so the row can go now.
        // Otherwise the row stays, marked deleted, so that sync can delete it on the server.
        if (dvir.uniqueId.isEmpty()) {
            dvirDao.delete(driverId, offlineId)
        } else {
            dvirDao.update(dvir.copy(deleted = true, needSync = true))
        }
    }

    override suspend fun sync(): Boolean = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            val screensSynced = syncDaysDvirs()
            val notSynced = dvirDao.findAllNotSynced()
            log("sync: ${notSynced.size} not synced")
            val (deleted, changed) = notSynced.partition { it.deleted }
            for (dvir in deleted) {
                // Rows without a server id are dropped without a request. If the remote delete
                // fails, the row stays flagged for the next sync.
                if (dvir.uniqueId.isEmpty() || remoteDataSource.deleteDvir(dvir.uniqueId)) {
                    dvirDao.delete(dvir.driverId, dvir.offlineId)
                }
            }
            if (changed.isNotEmpty()) {
                // On null every changed row stays flagged. zip pairs each sent report with the id
                // at the same position.
                remoteDataSource.sendDvirs(changed)?.let { ids ->
                    changed.zip(ids).forEach { (dvir, id) -> markSynced(dvir, id) }
                }
            }
            // Reads the DAO again, so a failed send or a row edited during the sync makes the
            // result false.
            screensSynced && dvirDao.findAllNotSynced().isEmpty()
        }
    }

    /**
     * The DVIR screens keep their reports with their day in Realm (HistoryDay.dvirs); those not yet
     * on the server go through dvir/report. True when all of them went.
     */
    private fun syncDaysDvirs(): Boolean {
        var synced = true
        RealmProvider.readOnlyTransaction { realm ->
            realm.where(HistoryDay::class.java)
                .equalTo("driverId", Pref.getDriverId())
                .equalTo("dvirs.needsSync", true)
                .findAll()
                .forEach { day ->
                    val unsynced = day.dvirs.where().equalTo("needsSync", true).findAll()
                    // The call comes before && synced so that every day is still tried after one
                    // fails; synced stays false once any day fails.
                    synced = CreateDvirInteractor().syncDvirs(realm, unsynced) && synced
                }
        }
        return synced
    }

    /** Keeps the server id; the flag stays set when the report changed while it was sent. */
    private fun markSynced(sent: DbDvir, uniqueId: String) {
        val current = dvirDao.findByOfflineId(sent.driverId, sent.offlineId) ?: return
        // Compares the row as stored now with the copy that was sent. If the driver edited it
        // meanwhile, the two differ and needSync stays true, so the edit goes out on the next
        // sync.
        dvirDao.update(current.copy(uniqueId = uniqueId, needSync = current != sent))
    }
}
