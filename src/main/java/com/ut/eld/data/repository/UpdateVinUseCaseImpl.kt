/*
 * Checks a VIN on the caller's thread, then, in a background coroutine, sends it to the server and
 * records it on the current vehicle and on today's profile entry. The mutex lets only one update
 * run at a time. Because of that, the comparison with the current vehicle's VIN and the local
 * writes of one call cannot interleave with those of another call.
 */
package com.ut.eld.data.repository

import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.VinParams
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.Loggable
import com.ut.eld.view.tab.profile.view.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import vehicle.VehicleRepository

class UpdateVinUseCaseImpl(
    private val profileRepository: ProfileRepository,
    private val vehicleRepository: VehicleRepository,
) : UpdateVinUseCase, Loggable {

    /**
     * With SupervisorJob, one failed update does not cancel the scope, so later calls can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    override fun updateVin(vin: String) {
        // The VIN is normalised before the check and every later use, so "1hgcm82633a004352 "
        // becomes "1HGCM82633A004352".
        val value = vin.trim().uppercase()
        // 17 characters, letters other than I, O and Q, and digits.
        if (!value.matches(Regex("[A-HJ-NPR-Z0-9]{17}"))) {
            log("updateVin: invalid vin $vin")
            return
        }
        scope.launch {
            mutex.withLock {
                // With no current vehicle the comparison is false and the update goes ahead.
                if (vehicleRepository.currentVehicle()?.vin == value) return@withLock
                val params = VinParams(value)
                val resource = Resource.fromCall(
                    RetrofitManager.getApi().saveVin(params.toRequestBody(), params.buildCheckSum())
                )
                logToFile("updateVin $value: ${resource.inspect()}")
                // Kept locally either way: the day's form carries the VIN to the server at its sync.
                vehicleRepository.updateCurrentVin(value)
                profileRepository.updateVin(DateTimeUtil.homeTimeNowAsStringKey(), value)
            }
        }
    }
}
