/*
 * Reads the vehicles element's item entries into vehicleList, which stays empty when the element
 * is absent.
 */
package com.ut.eld.api.body

import com.ut.eld.view.vehicle.data.model.VehicleToConfirm
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false)
class VehiclesListResponse : BaseEldResponse() {
    @field:ElementList(entry = "item", name = "vehicles", required = false)
    var vehicleList: ArrayList<VehicleToConfirm> = arrayListOf()
}
