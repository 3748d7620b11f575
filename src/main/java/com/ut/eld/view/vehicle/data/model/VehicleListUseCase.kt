package com.ut.eld.view.vehicle.data.model

/** The names of the carrier's vehicles, for screens that show events by vehicle id. */
interface VehicleListUseCase {
    /** The vehicle's display name; "" when the id is unknown or null. Blocking on first use. */
    fun getVehicleNameById(vehId: Long?): String

    /** Forgets cached names (logout). */
    fun invalidate()
}
