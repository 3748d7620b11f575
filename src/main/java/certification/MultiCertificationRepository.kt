package certification

import com.ut.eld.api.model.signature.Signature

/**
 * Signings of several days at once, kept in Room until the server takes them (report/signmany).
 * Calls block, so callers use a background thread.
 */
interface MultiCertificationRepository {
    /** Stores one signing of [dates] (day keys) by the logged-in driver for the next sync. */
    fun certify(dates: List<String>, signature: Signature)

    /** The logged-in driver's signings the server does not have yet, oldest first. */
    fun getNotSynced(): List<CertificationData>

    /** Sends every signing not yet synced and marks what the server took; true when none is left. */
    fun sync(): Boolean
}
