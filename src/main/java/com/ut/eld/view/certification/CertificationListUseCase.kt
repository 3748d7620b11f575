package com.ut.eld.view.certification

import com.ut.eld.api.model.signature.Signature
import kotlinx.coroutines.flow.StateFlow

/** The days of the last [CertificationListUseCase.DAYS] that have duty events and no certification. */
interface CertificationListUseCase {
    /** Day keys (yyyy-MM-dd, home terminal zone), newest first. */
    val uncertifiedDates: StateFlow<List<String>>

    /** Reads the list again. */
    fun refresh()

    /** Certifies [dateKeys] with [signature], then reads the list again. */
    fun certify(dateKeys: List<String>, signature: Signature)

    companion object {
        const val DAYS = 8
    }
}
