/*
 * Queues multi-day signings in Room and pushes them to the server. sync reads the pending rows of
 * every driver, posts them in one checksummed XML request through send, and clears needSync only
 * when the server accepts. Otherwise the rows stay pending.
 */
package certificationdata

import certification.CertificationData
import certification.MultiCertificationRepository
import certificationdao.MultiCertificationDataSource
import com.ut.eld.api.EncodingUtil
import com.ut.eld.api.MD5
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.XmlUtils
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Validator
import com.ut.eld.view.Loggable
import multicertification.MultiCertificationConverter
import sessiondata.SessionDataUseCase

class MultiCertificationRepositoryImpl(
    private val dataSource: MultiCertificationDataSource,
    private val converter: MultiCertificationConverter,
    private val sessionDataUseCase: SessionDataUseCase,
) : MultiCertificationRepository, Loggable {

    override fun certify(dates: List<String>, signature: Signature) {
        val data = converter.toDb(sessionDataUseCase.driverId(), dates, signature)
        // A signing without dates is not stored, so it never reaches a request.
        if (data.dates.isEmpty()) return
        dataSource.insert(data)
    }

    override fun getNotSynced(): List<CertificationData> =
        dataSource.findNotSynced(sessionDataUseCase.driverId())

    /**
     * One sync at a time per instance, so two callers cannot send the same pending rows twice.
     */
    @Synchronized
    override fun sync(): Boolean {
        val notSynced = dataSource.findAllNotSynced()
        logToFile("[SYNC] ${notSynced.size} not synced")
        if (notSynced.isEmpty()) return true
        if (send(notSynced)) {
            // Only the ids that were sent are marked; a signing stored while the request ran keeps
            // needSync and waits for the next sync.
            dataSource.markSynced(notSynced.map { it.id })
        }
        // Counted again after sending: false when the request failed or new rows arrived
        // meanwhile.
        return dataSource.findAllNotSynced().isEmpty()
    }

    /** report/signmany with all [items] in one request; true when the server took them. */
    private fun send(items: List<CertificationData>): Boolean = try {
        val time = DateTimeUtil.getUtcNowIsoString()
        val root = XmlUtils.createDocument("request")
        items.forEach { converter.addRequestItem(root, it) }
        val xml = XmlUtils.toString(root)
        val body = EncodingUtil.createPOSTBody(EncodingUtil.encodeString(xml))
        // The checksum covers the same time and xml string that go into the request.
        val response = RetrofitManager.getApi().signMany(body, time, MD5.hash(SALT, time, xml)).execute()
        val ok = response.isSuccessful && Validator.isResponseStatusValid(response.body()?.status)
        logToFile("[SYNC] sent ${items.size}: code ${response.code()}, accepted $ok")
        ok
    } catch (e: Exception) {
        logError("[SYNC] signmany", e)
        false
    }

    private companion object {
        // Salt for the request checksum
        const val SALT = "SIGN_MULTIPLE_SALT_PLACEHOLDER"
    }
}
