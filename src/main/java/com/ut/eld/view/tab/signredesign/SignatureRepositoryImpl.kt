/*
 * Keeps day certifications in SignatureDao, and withdrawals waiting for the server in a
 * SharedPreferences set per driver, and ties both to DatesToBeReCertifiedUseCase. Local signings
 * and withdrawals leave work for syncSync, which sends withdrawals first and then unsent
 * signatures, and clears a mark only for the exact state that was sent. Methods that write
 * signatures or pending withdrawals share this object's lock, while the network calls in syncSync
 * run outside it, so edits made during a sync wait for the next one. The driver id is read from
 * the session on each call.
 */
package com.ut.eld.view.tab.signredesign

import android.content.Context
import com.ut.eld.api.model.signature.DbSignature
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.api.model.signature.SignatureDao
import com.ut.eld.view.Loggable
import highlights.EventDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.joda.time.LocalDate
import sessiondata.SessionDataUseCase

class SignatureRepositoryImpl(
    context: Context,
    private val signatureDao: SignatureDao,
    private val remoteDataSource: SignatureRemoteDataSource,
    private val datesToBeReCertifiedUseCase: DatesToBeReCertifiedUseCase,
    private val eventDataSource: EventDataSource,
    private val sessionDataUseCase: SessionDataUseCase,
) : SignatureRepository, Loggable {

    /** Withdrawals the server has not confirmed yet, per driver; kept across restarts. */
    private val revoked = context.getSharedPreferences("revoked_signatures", Context.MODE_PRIVATE)

    /**
     * The cached last signature. Volatile makes a value set on one thread visible to the others,
     * and invalidate clears it.
     */
    @Volatile
    private var template: Signature? = null

    private val driverId: Long
        get() = sessionDataUseCase.driverId()

    private fun revokedKey(driverId: Long) = "revoked_$driverId"

    private fun pendingRevocations(driverId: Long): Set<String> =
        revoked.getStringSet(revokedKey(driverId), null)?.toSet() ?: emptySet()

    @Synchronized
    private fun setPendingRevocations(driverId: Long, dates: Set<String>) {
        revoked.edit().putStringSet(revokedKey(driverId), dates).apply()
    }

    @Synchronized
    override fun saveSignature(dateKey: String, signature: Signature) {
        val driverId = driverId
        // needSync true queues the row for syncSync, and a time of 0 or less becomes the current
        // time.
        signatureDao.insert(
            DbSignature(
                driverId = driverId,
                date = dateKey,
                sign = signature.sign,
                coordinates = signature.coordinates,
                time = if (signature.time > 0) signature.time else System.currentTimeMillis(),
                needSync = true
            )
        )
        // The day leaves both the pending withdrawals and the re-certification list, so the next
        // sync sends only the new signature for it.
        setPendingRevocations(driverId, pendingRevocations(driverId) - dateKey)
        datesToBeReCertifiedUseCase.remove(dateKey)
        template = signature
    }

    @Synchronized
    override fun restoreSignature(dateKey: String, signature: Signature) {
        val driverId = driverId
        // Server history does not overwrite a local change: a day with a pending withdrawal or an
        // unsent local signature is left as it is.
        if (dateKey in pendingRevocations(driverId) || signatureDao.findForDate(driverId, dateKey)?.needSync == true) return
        signatureDao.insert(
            DbSignature(driverId, dateKey, signature.sign, signature.coordinates, signature.time, needSync = false)
        )
    }

    override fun getSignature(dateKey: String): Signature? =
        signatureDao.findForDate(driverId, dateKey)?.toSignature()

    override fun observeSignature(dateKey: String): Flow<Signature?> =
        signatureDao.observeForDate(driverId, dateKey).map { it?.toSignature() }

    override fun isCertified(dateKey: String): Boolean = signatureDao.findForDate(driverId, dateKey) != null

    override fun templateSignature(): Signature? = template ?: run {
        // Without a cached value, the driver's signature with the greatest time across the widest
        // key range is loaded and cached. Two threads may both load it, with the same result.
        signatureDao.findForDates(driverId, "0000-00-00", "9999-99-99").maxByOrNull { it.time }?.toSignature()
            ?.also { template = it }
    }

    @Synchronized
    override fun invalidateSignatures(vararg dateKeys: String) {
        val driverId = driverId
        // Days without a local signature are skipped. For example, invalidating D1 and D2 when
        // only D1 is signed touches D1 alone and logs [D1].
        val signed = dateKeys.filter { signatureDao.findForDate(driverId, it) != null }
        if (signed.isEmpty()) return
        signed.forEach { signatureDao.delete(driverId, it) }
        // New withdrawals join those already pending and wait for syncSync.
        setPendingRevocations(driverId, pendingRevocations(driverId) + signed)
        datesToBeReCertifiedUseCase.add(*signed.toTypedArray())
        log("invalidateSignatures: $signed")
    }

    override fun uncertifiedDates(fromKey: String, toKey: String): List<String> {
        val signed = signatureDao.findForDates(driverId, fromKey, toKey).map { it.date }.toSet()
        val result = ArrayList<String>()
        // Walks day by day with both ends included, and a from key after the to key gives an empty
        // list. LocalDate.toString gives the same yyyy-MM-dd form as the keys.
        var day = LocalDate.parse(fromKey)
        val last = LocalDate.parse(toKey)
        while (!day.isAfter(last)) {
            val key = day.toString()
            if (key !in signed && eventDataSource.hasEvents(key)) result.add(key)
            day = day.plusDays(1)
        }
        return result
    }

    override fun syncSync(): Boolean {
        val driverId = driverId
        val revocations = pendingRevocations(driverId)
        // All withdrawals go first, in one request, sorted by key.
        if (revocations.isNotEmpty() && remoteDataSource.revokeSignatures(revocations.sorted())) {
            // Only the keys that were sent are removed, under the lock, so days withdrawn during
            // the request stay pending.
            synchronized(this) { setPendingRevocations(driverId, pendingRevocations(driverId) - revocations) }
        }
        for (signature in signatureDao.findNotSynced(driverId)) {
            if (remoteDataSource.sendSignature(signature)) {
                markSynced(signature)
            }
        }
        // Read again after the sends, so work added in the meantime makes this false.
        return pendingRevocations(driverId).isEmpty() && signatureDao.findNotSynced(driverId).isEmpty()
    }

    /** The flag stays set when the day was signed again while this one was sent. */
    @Synchronized
    private fun markSynced(sent: DbSignature) {
        // A row deleted in the meantime, for example by invalidateSignatures, stays deleted.
        val current = signatureDao.findForDate(sent.driverId, sent.date) ?: return
        if (current == sent) signatureDao.update(current.copy(needSync = false))
    }

    override fun invalidate() {
        template = null
    }
}
