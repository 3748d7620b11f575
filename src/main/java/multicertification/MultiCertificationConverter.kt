/*
 * Builds a CertificationData row from the driver, the signed days and the signature, and writes
 * such a row into a request XML tree as one item element.
 */
package multicertification

import certification.CertificationData
import com.ut.eld.api.XmlUtils
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.shared.DateTimeUtil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.w3c.dom.Element

/** Between a signing of several days, its Room row and its report/signmany request item. */
class MultiCertificationConverter {

    /**
     * A signature time of 0 or less falls back to the current UTC time. Blank and repeated dates
     * are dropped with their first order kept, and the row is marked for sync.
     */
    fun toDb(driverId: Long, dates: List<String>, signature: Signature): CertificationData =
        CertificationData(
            driverId = driverId,
            time = DateTimeUtil.dateTimeToUtcString(
                if (signature.time > 0) DateTime(signature.time, DateTimeZone.UTC) else DateTimeUtil.utcNow()
            ),
            coordinates = signature.coordinates,
            sign = signature.sign,
            dates = dates.filter { it.isNotBlank() }.distinct(),
            needSync = true
        )

    /** Appends `<item>` with the signing to [root]. */
    fun addRequestItem(root: Element, data: CertificationData): Element {
        val item = XmlUtils.addElement(root, "item")
        XmlUtils.addElementValue(item, "driverid", data.driverId.toString())
        XmlUtils.addElementValue(item, "time", data.time)
        XmlUtils.addElementValue(item, "coordinates", data.coordinates)
        // The signature goes in as CDATA with a mimetype attribute of image/png.
        XmlUtils.addElementCDataValue(item, "sign", data.sign, "mimetype", "image/png")
        val dates = XmlUtils.addElement(item, "dates")
        data.dates.forEach { XmlUtils.addElementValue(dates, "date", it) }
        return item
    }
}
