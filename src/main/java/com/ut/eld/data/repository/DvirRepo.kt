/*
 * Deletes one of the driver's DVIR entries and reports progress through a LiveData of Resource.
 * The entry is found inside the driver's HistoryDay by createdTime in a Realm write transaction.
 * An entry that was never synced is deleted at once. For a synced entry, its uniqueId is kept for
 * a server request made after the transaction closes. Only a successful server response leads to a
 * second transaction that finds and removes the entry. Hours of service are recalculated in each
 * transaction, and the whole sequence runs on the disk executor.
 */
package com.ut.eld.data.repository

import androidx.lifecycle.MutableLiveData
import com.ut.eld.api.Resource
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.DeleteDvirParams
import com.ut.eld.api.model.DVIR
import com.ut.eld.api.model.HistoryDay
import com.ut.eld.data.UserData
import com.ut.eld.error
import com.ut.eld.loading
import com.ut.eld.shared.Logger
import com.ut.eld.success
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.chat.core.room.EldDatabase
import io.realm.kotlin.deleteFromRealm
import com.ut.eld.RealmProvider

object DvirRepo {

    private fun log(msg: String) {
        Logger.logToFileNew("DvirRepo", "[DVIR] : $msg")
    }

    fun deleteDvir(
        dvir: DVIR,
        eldDatabase: EldDatabase,
        liveData: MutableLiveData<Resource<BaseEldResponse>>
    ) {
        AppExecutors.diskIO().execute {

            // Observers see the loading state before the lookup begins.
            loading<BaseEldResponse>(liveData)

            val driverId = "${UserData.driverId}"
            log("[DELETE] : driver Id -> $driverId")
            log("[DELETE] : item time -> ${dvir.timeCreated}")

            // Set only for a synced entry whose uniqueId is non-empty. A non-null value here is
            // what triggers the delete request, which runs outside the transaction so no write
            // transaction is open during the network call.
            var syncedId: String? = null
            RealmProvider.writeReadTransaction {
                // The first query finds the day that holds a DVIR with this createdTime. The
                // nested query then picks that DVIR, since one day may hold several.
                val hd = it.where(HistoryDay::class.java)
                    .equalTo("driverId", driverId)
                    .equalTo("dvirs.createdTime", dvir.createdTime)
                    .findFirst()

                hd?.dvirs
                    ?.where()
                    ?.equalTo("createdTime", dvir.createdTime)
                    ?.findFirst()?.let { dvir ->

                        //delete instantly
                        //no need to send any request, just remove from database
                        if (dvir.needsSync) {
                            dvir.deleteFromRealm()
                            log("[DELETE] : not synced value. Deleted instantly.")
                            success(liveData)
                        } else {
                            // A null uniqueId is treated like an empty one, so it is reported as
                            // an error and not sent.
                            val internalId = dvir.uniqueId ?: ""
                            if (internalId.isEmpty()) {
                                log("[DELETE] : empty internal DVIR id. Try again later!")
                                error(liveData, "No internal id. Please try again later.")
                            } else {
                                syncedId = internalId
                            }
                        }

                        // Runs in the same write transaction, whatever the outcome; a confirmed
                        // server delete recalculates again.
                        UserData.getSelectedDayHos()?.recalculate(eldDatabase, it)
                    } ?: run {
                    // Reached when either the day or the matching DVIR inside it is missing.
                    error(liveData, "Dvir not found")
                    log("[DELETE] : not found")
                }

            }

            syncedId?.let { internalId ->
                val body = DeleteDvirParams(internalId)
                log(body.logXmlString())
                val response = Resource.fromCall<BaseEldResponse?>(
                    RetrofitModule.eldApi.deleteDvir(
                        body.toRequestBody(),
                        body.buildCheckSum()
                    )
                )
                log(response.inspect())
                // On a failed response the local entry is kept, and only the error response is
                // posted below.
                if (response.isSuccessfull) {
                    // The lookup is repeated because the first transaction is closed. If the entry
                    // is gone by now, the null-checking chain deletes nothing.
                    RealmProvider.writeReadTransaction { realm ->
                        realm.where(HistoryDay::class.java)
                            .equalTo("driverId", driverId)
                            .equalTo("dvirs.createdTime", dvir.createdTime)
                            .findFirst()
                            ?.dvirs
                            ?.where()
                            ?.equalTo("createdTime", dvir.createdTime)
                            ?.findFirst()
                            ?.deleteFromRealm()
                        UserData.getSelectedDayHos()?.recalculate(eldDatabase, realm)
                    }
                }
                // Posted for both success and failure of the request. The instant, error and
                // not-found cases post their result inside the transaction and never reach this
                // line.
                liveData.postValue(response)
            }
        }
    }
}
