package com.ut.eld.view.vehicle.data.model

import vehicle.Vehicle

/** Progress of confirming the vehicle for the shift. */
sealed class ConfirmVehicleState {
    object Idle : ConfirmVehicleState()
    object Loading : ConfirmVehicleState()
    data class Success(val vehicle: Vehicle) : ConfirmVehicleState()

    /** The device clock differs too much from the real time; the driver has to fix it first. */
    data class InvalidTime(val diffMs: Long) : ConfirmVehicleState()
    object NoNetwork : ConfirmVehicleState()
    data class Error(val reason: String) : ConfirmVehicleState()
}
