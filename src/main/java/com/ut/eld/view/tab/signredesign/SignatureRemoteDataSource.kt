package com.ut.eld.view.tab.signredesign

import com.ut.eld.api.model.signature.DbSignature

/** The server side of day certifications. Calls block on the network. */
interface SignatureRemoteDataSource {
    /** report/sign; true when the server took the certification. */
    fun sendSignature(signature: DbSignature): Boolean

    /** report/revokeSign; true when the server withdrew the days' certifications. */
    fun revokeSignatures(dateKeys: List<String>): Boolean
}
