/*
 * Contract for confirming a vehicle, with confirmation state observable through a StateFlow.
 */
package com.ut.eld.view.vehicle.data.model

import kotlinx.coroutines.flow.StateFlow
import vehicle.Vehicle

interface ConfirmVehicleUseCase {
    val confirmVehicleFlow: StateFlow<ConfirmVehicleState>

    /**
     * Suspending, so callers must invoke it from a coroutine.
     */
    suspend fun confirmVehicle(vehicle: Vehicle)
}
