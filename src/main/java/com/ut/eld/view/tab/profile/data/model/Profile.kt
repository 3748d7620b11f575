package com.ut.eld.view.tab.profile.data.model

import com.ut.eld.api.model.Trailer
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.RealmClass
import org.simpleframework.xml.core.Commit
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.core.Persist
import org.simpleframework.xml.Root

/**
 * A driver's daily form (profile) as the server sends and takes it (`<form>`, the elements
 * ProfileRemoteDataSourceImpl writes): the day key, the vehicles driven with their odometer spans,
 * trailers, shipping documents, co-driver, from/to addresses, notes and the carrier's details.
 * [needSync] marks a form the server does not have yet; [needOdometersSync] that only its
 * odometers changed.
 */
@RealmClass
@Root(name = "form", strict = false)
open class Profile : RealmModel {

    /** Day key, yyyy-MM-dd in the home terminal zone. */
    @field:Element(name = "date", required = false)
    var date: String = ""

    @field:Element(name = "vin", required = false)
    var vin: String = ""

    /** Miles driven that day: the sum of the vehicles' odometer spans or the driver's entry. */
    @field:Element(name = "distance", required = false)
    var distance: Double = 0.0

    @field:Element(name = "from", required = false)
    var fromAddress: String? = null

    @field:Element(name = "to", required = false)
    var toAddress: String? = null

    @field:Element(name = "notes", required = false)
    var notes: String? = null

    @field:Element(name = "companyname", required = false)
    var companyName: String? = null

    @field:Element(name = "companyaddress", required = false)
    var companyAddress: String? = null

    @field:Element(name = "hometerminaladdress", required = false)
    var homeTerminalAddress: String? = null

    /** The vehicles driven that day. */
    @field:ElementList(name = "vehicles", entry = "item", required = false)
    var vehicleList: ArrayList<ProfileVehicle> = ArrayList()

    /** Every vehicle of the driver, shown when the form is read-only. */
    @field:ElementList(name = "allvehicles", entry = "item", required = false)
    var allVehicles: ArrayList<ProfileVehicle> = ArrayList()

    @field:ElementList(name = "codrivers", entry = "item", required = false)
    var coDriverList: ArrayList<CoDriver> = ArrayList()

    @Ignore
    var trailerList: ArrayList<Trailer> = ArrayList()

    @Ignore
    var shippingDocumentList: ArrayList<ShippingDocument> = ArrayList()

    // Trailers and shipping documents travel as plain `<item>` texts.
    @field:ElementList(name = "trailers", entry = "item", required = false)
    private var trailerItems: ArrayList<String> = ArrayList()

    @field:ElementList(name = "shippingdocuments", entry = "item", required = false)
    private var shippingDocumentItems: ArrayList<String> = ArrayList()

    var needSync: Boolean = false

    var needOdometersSync: Boolean = false

    /** [distance] as the sum of the positive odometer spans of [vehicleList]. */
    fun computeTotalDistance() {
        distance = vehicleList.sumOf { vehicle ->
            vehicle.odometers.sumOf { (it.end - it.start).coerceAtLeast(0) }
        }.toDouble()
    }

    @Commit
    private fun afterRead() {
        trailerList = trailerItems.mapTo(ArrayList()) { Trailer(it) }
        shippingDocumentList = shippingDocumentItems.mapTo(ArrayList()) { ShippingDocument(it) }
    }

    @Persist
    private fun beforeWrite() {
        trailerItems = trailerList.mapTo(ArrayList()) { it.id }
        shippingDocumentItems = shippingDocumentList.mapTo(ArrayList()) { it.value }
    }

    /** This form as the Room row of [driverId] (row [id]; 0 for a new one). Odometer spans are not kept there. */
    fun toDbProfile(driverId: Long, id: Long = 0): DbProfile = DbProfile(
        id = id,
        driverId = driverId,
        date = date,
        vin = vin,
        vehicleList = vehicleList.map { DbProfileVehicle(it.id, it.displayId ?: "", it.vin ?: "") },
        trailers = trailerList.map { it.id },
        shippingDocuments = shippingDocumentList.map { it.value },
        distance = distance,
        fromAddress = fromAddress.orEmpty(),
        toAddress = toAddress.orEmpty(),
        notes = notes.orEmpty(),
        coDrivers = coDriverList,
        needSync = needSync,
        needOdometersSync = needOdometersSync,
    )

    companion object {
        /** The form a Room row holds. */
        fun of(profile: DbProfile): Profile = Profile().apply {
            date = profile.date
            vin = profile.vin
            vehicleList = profile.vehicleList.mapTo(ArrayList()) { vehicle ->
                ProfileVehicle().apply {
                    id = vehicle.id
                    setDisplayId(vehicle.displayId)
                    setVin(vehicle.vin)
                }
            }
            trailerList = profile.trailers.mapTo(ArrayList()) { Trailer(it) }
            shippingDocumentList = profile.shippingDocuments.mapTo(ArrayList()) { ShippingDocument(it) }
            distance = profile.distance
            fromAddress = profile.fromAddress
            toAddress = profile.toAddress
            notes = profile.notes
            coDriverList = ArrayList(profile.coDrivers)
            needSync = profile.needSync
            needOdometersSync = profile.needOdometersSync
        }
    }

    override fun toString(): String =
        "Profile(date=$date, distance=$distance, vehicles=$vehicleList, trailers=$trailerList, " +
            "shippingDocuments=$shippingDocumentList, needSync=$needSync, needOdometersSync=$needOdometersSync)"
}
