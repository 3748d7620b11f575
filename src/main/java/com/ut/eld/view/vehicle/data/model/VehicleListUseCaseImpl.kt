package com.ut.eld.view.vehicle.data.model

import android.os.Looper
import com.ut.eld.view.Loggable
import driverinfousecase.GetDriverInfoUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import preferences.ApplicationStatePreferences
import sessiondata.SessionDataUseCase
import vehicle.VehicleRepository
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the logged-in driver's vehicle names in memory, following the stored vehicle list, so
 * list rows can ask for a name on the main thread without touching the database.
 */
class VehicleListUseCaseImpl(
    private val applicationStatePreferences: ApplicationStatePreferences,
    private val sessionDataUseCase: SessionDataUseCase,
    private val vehicleRepository: VehicleRepository,
    @Suppress("unused") private val getDriverInfoUseCase: GetDriverInfoUseCase,
) : VehicleListUseCase, Loggable {

    private val names = ConcurrentHashMap<Long, String>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        @OptIn(ExperimentalCoroutinesApi::class)
        scope.launch {
            sessionDataUseCase.observeDriverId()
                .flatMapLatest { vehicleRepository.observeVehicles() }
                .catch { logError("vehicle names stopped", it) }
                .collect { vehicles ->
                    names.clear()
                    vehicles.forEach { if (it.name.isNotEmpty()) names[it.id] = it.name }
                }
        }
    }

    override fun getVehicleNameById(vehId: Long?): String {
        val id = vehId ?: return ""
        names[id]?.let { return it }
        // Off the main thread the database may be asked (also for vehicles of other drivers).
        val stored = if (Looper.myLooper() != Looper.getMainLooper()) vehicleRepository.findById(id)?.name else null
        val name = stored?.takeIf { it.isNotEmpty() }
            ?: if (id == sessionDataUseCase.vehicleId() || id == applicationStatePreferences.confirmedVehicleId) {
                sessionDataUseCase.currentVehicleName()
            } else ""
        if (name.isNotEmpty()) names[id] = name
        return name
    }

    override fun invalidate() {
        names.clear()
    }
}
