/*
 * Loads the vehicles to confirm and assigns one through VehiclesRepo, which posts results into the
 * two exposed LiveData. It also keeps the last status reported by the view, which isLoading
 * checks.
 */
package com.ut.eld.view.vehicle

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ut.eld.api.Resource
import com.ut.eld.api.ResourceStatus
import com.ut.eld.data.repository.VehiclesRepo
import com.ut.eld.shared.EldViewModel
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm

class ConfirmVehicleViewModel(application: Application) : EldViewModel(application) {

    val vehiclesLiveData: MutableLiveData<Resource<List<VehicleToConfirm>>> = MutableLiveData()
    val vehicleAssignmentLiveData: MutableLiveData<Resource<Boolean>> = MutableLiveData()

    private val repo = VehiclesRepo
    /**
     * Starts as SUCCESS, so isLoading returns false until the view reports LOADING.
     */
    private var resourceStatus = ResourceStatus.SUCCESS


    fun confirmVehicle(vehicleToConfirm: VehicleToConfirm) {
        repo.assignVehicle(database, vehicleToConfirm, vehicleAssignmentLiveData)
    }

    fun getVehicles() = repo.getVehicles(vehiclesLiveData)

    fun isLoading(): Boolean {
        return resourceStatus == ResourceStatus.LOADING
    }

    /**
     * A null status is ignored, and the previous value is kept.
     */
    fun setStatus(status: ResourceStatus?) {
        status?.let { resourceStatus = it }
    }
}
