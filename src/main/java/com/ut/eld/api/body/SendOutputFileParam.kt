/*
 * Output file request serialized by Simple XML. The constructor copies its arguments into optional
 * elements and turns the location into its formatted coordinates. The checksum covers only the
 * resulting XML.
 */
package com.ut.eld.api.body

import com.ut.eld.api.model.ELDLocation
import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * report/fmcsa: asks the server to send the ELD output file to FMCSA, by web service or e-mail.
 */
@Root(name = "request")
class SendOutputFileParam(
    location: ELDLocation?,
    comment: String,
    eldDeviceType: String,
    truckingOdometer: String,
    truckingEngineHours: String,
    vin: String,
    sendType: String = "WebService"
) : XmlParam() {

    @field:Element(name = "eldtype", required = false)
    var eldDeviceType: String = eldDeviceType

    @field:Element(name = "vin", required = false)
    var vin: String = vin

    @field:Element(name = "comment", required = false)
    var comment: String = comment

    /**
     * A null location sends an empty coordinates element rather than leaving it out.
     */
    @field:Element(name = "coordinates", required = false)
    var coordinates: String = location?.eldFormattedCoordinates ?: ""

    @field:Element(name = "odometer", required = false)
    var odometer: String = truckingOdometer

    @field:Element(name = "enginehours", required = false)
    var engineHours: String = truckingEngineHours

    /**
     * Defaults to WebService when the caller passes no send type.
     */
    @field:Element(name = "sendvia", required = false)
    var sendType: String = sendType

    init {
        salt = "SEND_OUTPUT_FILE_SALT_PLACEHOLDER"
    }

    /**
     * Caller args are dropped in favor of the serialized body.
     */
    override fun buildCheckSum(vararg args: String): String = super.buildCheckSum(toXmlString())
}
