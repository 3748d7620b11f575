/*
 * Sends DVIRs to the server as one XML request and deletes them one at a time by server id,
 * through RetrofitManager's blocking calls. sendDvirs builds the XML with toXml and signs it with
 * MD5.hash over SALT, the request time and the XML. deleteDvir lets DeleteDvirParams build both
 * the body and the checksum. Both methods catch every exception, log it and report failure as null
 * or false, so callers never get a throw from the network or from parsing.
 */
package com.ut.eld.view.tab.dvir.data

import com.ut.eld.api.EncodingUtil
import com.ut.eld.api.MD5
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.XmlUtils
import com.ut.eld.api.body.DeleteDvirParams
import com.ut.eld.api.model.dvir.DbDvir
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Validator
import com.ut.eld.view.Loggable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DvirRemoteDataSourceImpl : DvirRemoteDataSource, Loggable {

    override fun sendDvirs(dvirs: List<DbDvir>): List<String>? = try {
        // One UTC time string goes into the XML header, the time parameter and the checksum, so
        // the server sees the same value in all three.
        val time = DateTimeUtil.getUtcNowIsoString()
        val xml = toXml(dvirs, time)
        val body = EncodingUtil.createPOSTBody(EncodingUtil.encodeString(xml))
        val response = RetrofitManager.getApi().postDvirs(body, time, MD5.hash(SALT, time, xml)).execute()
        val results = response.body()
        logToFile("[SYNC] ${dvirs.size} sent, code ${response.code()}, status ${results?.status}")
        // Ids come back only when the status is valid and there is exactly one result per report
        // sent. The caller pairs ids with reports by position, so a short answer (3 sent, 2
        // returned) gives null instead of ids matched to the wrong reports.
        if (results != null && Validator.isResponseStatusValid(results.status) && results.results.size == dvirs.size) {
            results.results
        } else {
            null
        }
    } catch (e: Exception) {
        logError("[SYNC]", e)
        null
    }

    override fun deleteDvir(uniqueId: String): Boolean = try {
        val params = DeleteDvirParams(uniqueId)
        val resource = Resource.fromCall(
            RetrofitManager.getApi().deleteDvir(params.toRequestBody(), params.buildCheckSum())
        )
        logToFile("[DELETE] $uniqueId: ${resource.inspect()}")
        resource.isSuccessfull
    } catch (e: Exception) {
        logError("[DELETE]", e)
        false
    }

    /**
     * Each report becomes one item element under request. Its two times pass through iso, the
     * odometer is written as its number's string, and both signatures go in as CDATA with a
     * mimetype attribute of image/png.
     */
    private fun toXml(dvirs: List<DbDvir>, time: String): String {
        val root = XmlUtils.createDocument("request")
        XmlUtils.addElementValue(root, "time", time)
        for (dvir in dvirs) {
            val item = XmlUtils.addElement(root, "item")
            XmlUtils.addElementValue(item, "offlineid", dvir.offlineId)
            XmlUtils.addElementValue(item, "uniqueid", dvir.uniqueId)
            XmlUtils.addElementValue(item, "time", iso(dvir.time))
            XmlUtils.addElementValue(item, "createdtime", iso(dvir.createdTime))
            XmlUtils.addElementValue(item, "vehicleid", dvir.vehicleId)
            XmlUtils.addElementValue(item, "vehicleinternalid", dvir.vehicleInternalId)
            XmlUtils.addElementValue(item, "status", dvir.status)
            XmlUtils.addElementValue(item, "description", dvir.description)
            XmlUtils.addElementValue(item, "location", dvir.location)
            XmlUtils.addElementValue(item, "coordinates", dvir.coordinates)
            XmlUtils.addElementValue(item, "odometer", dvir.odometer.toString())
            XmlUtils.addElementValue(item, "enginehours", dvir.engineHours)
            XmlUtils.addElementCDataValue(item, "driversign", dvir.driverSign, "mimetype", "image/png")
            XmlUtils.addElementCDataValue(item, "mechanicsign", dvir.mechanicSign, "mimetype", "image/png")
        }
        return XmlUtils.toString(root)
    }

    /**
     * Reads the millis as a UTC instant, so the text does not depend on the device zone;
     * DateTimeUtil then formats it.
     */
    private fun iso(millis: Long): String = DateTimeUtil.dateTimeToUtcString(DateTime(millis, DateTimeZone.UTC))

    private companion object {
        // Salt for the request checksum
        const val SALT = "DVIR_SALT_PLACEHOLDER"
    }
}
