package com.ut.eld.view.vehicle.data.model

/** The names of the carrier's vehicles, for screens that show events by vehicle id. */
interface VehicleListUseCase {
    /** The vehicle's display name; "" when the id is unknown. Blocking on first use. */
    fun getVehicleNameById(id: Long): String

    /** Forgets cached names (logout). */
    fun invalidate()
}
