package com.ut.eld.view.tab.signredesign

import com.ut.eld.api.model.signature.Signature
import kotlinx.coroutines.flow.Flow

/**
 * The current driver's day certifications (signatures), by day key (yyyy-MM-dd, home terminal
 * zone), kept in Room and sent to the server. Blocking calls run off the main thread.
 */
interface SignatureRepository {
    /** Certifies the day: stores the signature, marks it for sync and takes the day off the
     * re-certification list. */
    fun saveSignature(dateKey: String, signature: Signature)

    /** A certification the server already holds (its history); a day signed or withdrawn here
     * and not yet sent keeps what is here. */
    fun restoreSignature(dateKey: String, signature: Signature)

    fun getSignature(dateKey: String): Signature?
    fun observeSignature(dateKey: String): Flow<Signature?>
    fun isCertified(dateKey: String): Boolean

    /** The last signature the driver made, to offer again; null when none. */
    fun templateSignature(): Signature?

    /**
     * Withdraws the certification of days that changed after they were signed: the local
     * signature goes, the server is told at the next sync and the days are to be certified again.
     */
    fun invalidateSignatures(vararg dateKeys: String)

    /** Days from [fromKey] to [toKey] (inclusive) that have duty events and no signature. */
    fun uncertifiedDates(fromKey: String, toKey: String): List<String>

    /** Sends signatures and withdrawals not yet synced; true when nothing is left. Blocking. */
    fun syncSync(): Boolean

    /** Forgets the cached template (logout). */
    fun invalidate()
}
