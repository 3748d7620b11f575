/*
 * Callback contract for refresh requests and device and vehicle state changes.
 */
package com.ut.eld.view.driving.view

import com.ut.eld.enums.DeviceState
import com.ut.eld.enums.TruckState

interface EldStatesListener {
    fun onRefresh()
    fun onDeviceState(state: DeviceState)
    fun onVehicleState(state: TruckState)

}
