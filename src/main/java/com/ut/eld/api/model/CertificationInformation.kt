/*
 * Holds one certification record read from XML, with a signed flag, a date and a signature time.
 * Equality and hashing use only the date, so two records for the same date match in sets and maps
 * whatever their signature state.
 */
package com.ut.eld.api.model

import androidx.room.Ignore
import org.simpleframework.xml.Element
import java.io.Serializable

class CertificationInformation : Serializable {

    @field:Element(name = "issignature", required = false)
    var isSigned = false

    @field:Element(name = "date", required = false)
    var date: String = ""

    @field:Element(name = "signaturetime", required = false)
    var timeStamp: String = ""

    /**
     * Excluded from Room and bound to no XML element, so it is only in-memory selection state and
     * is not compared in equals.
     */
    @Ignore
    var isChecked = false

    override fun toString(): String {
        return "SignatureInfo(date='$date', isSigned=$isSigned, timeStamp=$timeStamp)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CertificationInformation

        if (date != other.date) return false

        return true
    }

    override fun hashCode(): Int {
        return date.hashCode()
    }


}
