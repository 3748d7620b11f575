package com.ut.eld.data.db

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * One certification of report/signmany: the signature, where and when it was made, and the days
 * (yyyy-MM-dd) it certifies. Kept in Realm (one per [time]) while it is not yet on the server.
 */
@Root(name = "item", strict = false)
open class SignMultipleItem : RealmObject() {

    @field:Element(name = "coordinates", required = false)
    var coordinates: String = ""

    /** UTC ISO time of the signing. */
    @PrimaryKey
    @field:Element(name = "time", required = false)
    var time: String = ""

    @field:Element(name = "sign", required = false)
    var cdataParam: CdataParam? = null

    /** The driver who signed; local only. */
    var driverId: String = ""

    @field:ElementList(name = "dates", entry = "date", required = false)
    var dates: RealmList<String> = RealmList()

    override fun toString(): String = "SignMultipleItem(time=$time, coordinates=$coordinates, driverId=$driverId, dates=$dates)"
}
