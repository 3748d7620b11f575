/*
 * Sends a day's certification, and withdrawals of certifications, through RetrofitManager's API. A
 * certification goes as an XML request built with XmlUtils, encoded by EncodingUtil and carrying
 * an MD5 checksum. A withdrawal goes as DeleteSignParams with its own checksum. Any exception is
 * logged and turned into false, and SignatureRepositoryImpl keeps the work pending for its next
 * sync.
 */
package com.ut.eld.view.tab.signredesign

import com.ut.eld.api.EncodingUtil
import com.ut.eld.api.MD5
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.XmlUtils
import com.ut.eld.api.body.DeleteSignParams
import com.ut.eld.api.model.signature.DbSignature
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Validator
import com.ut.eld.view.Loggable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class SignatureRemoteDataSourceImpl : SignatureRemoteDataSource, Loggable {

    override fun sendSignature(signature: DbSignature): Boolean = try {
        // The signing time is formatted in UTC and used both inside the XML and as a separate call
        // argument.
        val time = DateTimeUtil.dateTimeToUtcString(DateTime(signature.time, DateTimeZone.UTC))
        val root = XmlUtils.createDocument("request")
        XmlUtils.addElementValue(root, "time", time)
        XmlUtils.addElementValue(root, "date", signature.date)
        XmlUtils.addElementValue(root, "coordinates", signature.coordinates)
        // The signature image goes as CDATA with a mimetype attribute of image/png.
        XmlUtils.addElementCDataValue(root, "sign", signature.sign, "mimetype", "image/png")
        val xml = XmlUtils.toString(root)
        val body = EncodingUtil.createPOSTBody(EncodingUtil.encodeString(xml))
        // execute runs the request on the calling thread. The checksum is MD5.hash over the salt,
        // the time and the exact XML string that is sent.
        val response = RetrofitManager.getApi().signReport(body, time, MD5.hash(SALT, time, xml)).execute()
        // Acceptance depends on the body's status passing Validator; the HTTP code is only logged.
        val ok = Validator.isResponseStatusValid(response.body()?.status)
        logToFile("[SYNC] ${signature.date}: code ${response.code()}, accepted $ok")
        ok
    } catch (e: Exception) {
        logError("[SYNC] ${signature.date}", e)
        false
    }

    override fun revokeSignatures(dateKeys: List<String>): Boolean = try {
        val params = DeleteSignParams()
        // All the day keys go into one request, whose checksum DeleteSignParams builds.
        params.items.addAll(dateKeys)
        val resource = Resource.fromCall(
            RetrofitManager.getApi().deleteSignature(params.toRequestBody(), params.buildCheckSum())
        )
        logToFile("[REVOKE] $dateKeys: ${resource.inspect()}")
        resource.isSuccessfull
    } catch (e: Exception) {
        logError("[REVOKE] $dateKeys", e)
        false
    }

    private companion object {
        // Salt for the request checksum
        const val SALT = "SIGN_REPORT_SALT_PLACEHOLDER"
    }
}
