package com.ut.eld.view.tab.profile.data.model

import io.realm.RealmModel
import io.realm.annotations.RealmClass
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * One odometer span of a profile vehicle (form `vehicles/item/odometers/item`, as
 * ProfileRemoteDataSourceImpl writes it): whole miles at the start and end of a drive, the
 * distance between them, whether the driver typed it ([isManual]) and when it was added
 * ([time], UTC ISO).
 */
@RealmClass
@Root(name = "item", strict = false)
open class Odometer : RealmModel {

    @field:Element(name = "start", required = false)
    var start: Int = 0

    @field:Element(name = "end", required = false)
    var end: Int = 0

    @field:Element(name = "distance", required = false)
    var distance: Int = 0

    @field:Element(name = "ismanual", required = false)
    var isManual: Boolean = false

    @field:Element(name = "time", required = false)
    var time: String = ""

    /** The profile vehicle's id; -1 when not known. */
    @field:Element(name = "vehicleid", required = false)
    var vehicleId: Long = -1L

    override fun toString(): String =
        "Odometer(start=$start, end=$end, distance=$distance, isManual=$isManual, time=$time, vehicleId=$vehicleId)"
}
