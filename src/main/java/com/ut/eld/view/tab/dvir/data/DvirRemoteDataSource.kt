package com.ut.eld.view.tab.dvir.data

import com.ut.eld.api.model.dvir.DbDvir

/** The server side of DVIRs: dvir/report and dvir/delete. Calls block on the network. */
interface DvirRemoteDataSource {
    /** The server ids of the posted reports, in order, or null when the request failed. */
    fun sendDvirs(dvirs: List<DbDvir>): List<String>?

    /** True when the server deleted the report with this server id. */
    fun deleteDvir(uniqueId: String): Boolean
}
