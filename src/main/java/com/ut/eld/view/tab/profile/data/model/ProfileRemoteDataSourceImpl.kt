/*
 * Sends one day's form to the server as XML. The DbProfile and its odometer spans are built into a
 * request document and encoded into a POST body. The body is signed with an MD5 checksum over the
 * salt constant, the day key and the XML. It is posted to either the full-form endpoint or the
 * odometers-only endpoint. Any exception is logged and returned as false, the same result as a
 * rejected response.
 */
package com.ut.eld.view.tab.profile.data.model

import com.ut.eld.api.EncodingUtil
import com.ut.eld.api.MD5
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.XmlUtils
import com.ut.eld.view.Loggable
import odometer.Odometer2

class ProfileRemoteDataSourceImpl : ProfileRemoteDataSource, Loggable {

    override fun sendProfile(profile: DbProfile, odometers: List<Odometer2>, odometersOnly: Boolean): Boolean =
        try {
            val xml = toXml(profile, odometers)
            val body = EncodingUtil.createPOSTBody(EncodingUtil.encodeString(xml))
            // The checksum is taken over the same xml string that was encoded into the body.
            val checksum = MD5.hash(SALT, profile.date, xml)
            val api = RetrofitManager.getApi()
            val call = if (odometersOnly) {
                api.updateProfileFormOdometers(body, profile.date, checksum)
            } else {
                api.updateProfileForm(body, profile.date, checksum)
            }
            val resource = Resource.fromCall(call)
            // The outcome is written to the log file whatever it is, and then its success flag is
            // returned.
            logToFile("[SYNC] ${profile.date}: ${resource.inspect()}")
            resource.isSuccessfull
        } catch (e: Exception) {
            logError("[SYNC] ${profile.date}", e)
            false
        }

    private fun toXml(profile: DbProfile, odometers: List<Odometer2>): String {
        val root = XmlUtils.createDocument("request")
        // This request always marks the form as editable.
        XmlUtils.addElementValue(root, "readonly", "false")
        val form = XmlUtils.addElement(root, "form")
        XmlUtils.addElementValue(form, "date", profile.date)
        XmlUtils.addElementValue(form, "vin", profile.vin)
        // Double's toString is used, so a distance of 152 is sent as "152.0".
        XmlUtils.addElementValue(form, "distance", profile.distance.toString())
        val vehicles = XmlUtils.addElement(form, "vehicles")
        for (vehicle in profile.vehicleList) {
            val item = XmlUtils.addElement(vehicles, "item")
            XmlUtils.addElementValue(item, "id", vehicle.id.toString())
            XmlUtils.addElementValue(item, "vehicleid", vehicle.displayId)
            XmlUtils.addElementValue(item, "vin", vehicle.vin)
            val spans = XmlUtils.addElement(item, "odometers")
            // Each vehicle gets only the spans whose vehicleId equals its id; spans that match no
            // listed vehicle are left out of the XML.
            for (odometer in odometers.filter { it.vehicleId == vehicle.id }) {
                val span = XmlUtils.addElement(spans, "item")
                // Values go out as whole numbers through toLong, so a fractional value such as
                // 12345.9 would be sent as 12345.
                XmlUtils.addElementValue(span, "start", odometer.start.toLong().toString())
                XmlUtils.addElementValue(span, "end", odometer.end.toLong().toString())
                XmlUtils.addElementValue(span, "distance", odometer.distance.toLong().toString())
            }
        }
        val trailers = XmlUtils.addElement(form, "trailers")
        profile.trailers.forEach { XmlUtils.addElementValue(trailers, "item", it) }
        val documents = XmlUtils.addElement(form, "shippingdocuments")
        profile.shippingDocuments.forEach { XmlUtils.addElementValue(documents, "item", it) }
        val coDrivers = XmlUtils.addElement(form, "codrivers")
        for (coDriver in profile.coDrivers) {
            val item = XmlUtils.addElement(coDrivers, "item")
            // A missing driver id or first name is written as an empty string; the last name is
            // written as it stands.
            XmlUtils.addElementValue(item, "ID", coDriver.id.toString())
            XmlUtils.addElementValue(item, "DriverID", coDriver.displayId.orEmpty())
            XmlUtils.addElementValue(item, "FirstName", coDriver.firstName.orEmpty())
            XmlUtils.addElementValue(item, "LastName", coDriver.lastName)
        }
        XmlUtils.addElementValue(form, "from", profile.fromAddress)
        XmlUtils.addElementValue(form, "to", profile.toAddress)
        XmlUtils.addElementValue(form, "notes", profile.notes)
        return XmlUtils.toString(root)
    }

    private companion object {
        // Salt for the request checksum
        const val SALT = "PROFILE_SALT_PLACEHOLDER"
    }
}
