/*
 * Backs the profile tab: it loads the selected day's form and hours of service, saves edited forms
 * and odometer spans, and creates new vehicles. dayDataLiveData reloads on every date change on
 * the IO dispatcher and stores the loaded profile in currentProfile as it goes. createNewVehicle
 * reads currentProfile, so it does nothing until a day has loaded. Each write runs on an
 * AppExecutors pool and reports back through postValue, since those pools are not the main thread.
 */
package com.ut.eld.view.tab.profile

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.ut.eld.RealmProvider
import com.ut.eld.api.Resource
import com.ut.eld.api.ResourceStatus
import com.ut.eld.api.body.AddVehicleParam
import com.ut.eld.api.body.VehiclesListResponse
import com.ut.eld.data.UserData
import com.ut.eld.data.repository.CitiesRepository
import com.ut.eld.error
import com.ut.eld.loading
import com.ut.eld.shared.EldViewModel
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.tab.MainDataRepository
import com.ut.eld.view.tab.profile.data.model.Odometer
import com.ut.eld.view.tab.profile.data.model.Profile
import com.ut.eld.view.tab.profile.data.model.ProfileVehicle
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm
import hos.DayHos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class ProfileViewModel(application: Application) : EldViewModel(application), Loggable {

    val citiesListLiveData = MutableLiveData<List<String>>()
    val createNewVehicleLiveData = MutableLiveData<Resource<ProfileVehicle>>()
    /**
     * Written as a side effect of dayDataLiveData, so it holds the form of the last loaded day.
     */
    var currentProfile: Profile? = null

    private val mainDataRepository = MainDataRepository(app)

    /** The selected day's form and its hours of service, loaded again whenever the day changes. */
    val dayDataLiveData: LiveData<Pair<MainDataRepository.DayData, DayHos?>> =
        app.selectedDateUseCase.observeSelectedDate().map { date ->
            val dateKey = date.toString("yyyy-MM-dd")
            // Runs in the flow's map step, which flowOn moves to Dispatchers.IO, so the blocking
            // repository and DAO reads stay off the main thread.
            val dayData = mainDataRepository.getDayData(dateKey)
            currentProfile = dayData.profile
            dayData to database.hosDao().loadForDateKey(UserData.getDriverId(), dateKey)
        }.flowOn(Dispatchers.IO).asLiveData()

    /** Loading, then success with whether the server took the form (else the sync sends it later). */
    val saveLiveData = MutableLiveData<Resource<Boolean>>()

    /** Stores the edited form (with [odometers] as the day's spans, when given) and sends it. */
    fun save(profile: Profile, odometers: List<Odometer>?) {
        // Loading is set at once on the calling thread, before the disk work starts.
        loading(saveLiveData)
        AppExecutors.diskIO().execute {
            saveLiveData.postValue(Resource.success(mainDataRepository.saveProfile(profile, odometers)))
        }
    }

    /** Stores a span the driver typed for the confirmed vehicle on the day [dateKey], and sends the form. */
    fun addOdometer(start: Int, end: Int, dateKey: String) {
        AppExecutors.diskIO().execute {
            // Sync runs only when the use case reports the span was stored; a false result leaves
            // nothing to send.
            if (app.saveOdometerUseCase.save(start.toDouble(), end.toDouble(), UserData.currentVehicleId, dateKey)) {
                app.profileRepository.syncAll()
            }
        }
    }

    fun getCitiesList() {
        CitiesRepository.getCitiesAsync(app, citiesListLiveData)
    }

    fun createNewVehicle(vehicleName: String) {
        AppExecutors.networkIO().execute {
            // With no profile loaded yet, the call returns without posting any value.
            currentProfile?.let { profile ->
                var dbVehicle: VehicleToConfirm? = null
                // A matching VehicleToConfirm row for this driver, keyed by the typed name, counts
                // as a duplicate; only whether one was found is used afterwards.
                RealmProvider.readOnlyTransaction {
                    dbVehicle = it.where(VehicleToConfirm::class.java)
                        .equalTo("driverId", UserData.driverId.toString())
                        .equalTo("vehicleId", vehicleName).findFirst()
                }
                if (dbVehicle != null) {
                    error(createNewVehicleLiveData, "Vehicle already exists")
                } else {
                    loading(createNewVehicleLiveData)
                    log("createNewVehicle: -> $vehicleName")
                    // Built separately from the loading value posted just above; it is filled in
                    // and posted once the calls finish.
                    val resource: Resource<ProfileVehicle> = Resource(ResourceStatus.LOADING, null, null)
                    val addVehicleParam = AddVehicleParam(vehicleName)
                    logToFile(addVehicleParam.logXmlString())
                    val addVehicleResource: Resource<*> = Resource.fromCall(
                        RetrofitModule.eldApi.addNewVehicle(
                            addVehicleParam.toRequestBody(), addVehicleParam.buildCheckSum()
                        )
                    )
                    logToFile(addVehicleResource.inspect())
                    if (addVehicleResource.isSuccessfull()) {
                        // The add response is not read for the vehicle; the full list is fetched
                        // and searched by display name instead.
                        val vehiclesListResource: Resource<*> = Resource.fromCall(RetrofitModule.eldApi.vehiclesList)
                        if (vehiclesListResource.isSuccesfullAndHasData()) {
                            val vehiclesList = vehiclesListResource.data!! as VehiclesListResponse
                            (vehiclesList.vehicleList.find {
                                it.displayName == vehicleName
                            }).let {
                                // If no listed vehicle has the typed display name, data stays
                                // null.
                                it?.toProfileVehicle()?.let { profileVehicle ->
                                    log("createNewVehicle: response returned $profileVehicle")
                                    resource.data = profileVehicle
                                    resource.status = addVehicleResource.status;
                                    resource.message = addVehicleResource.message;
                                }
                            }
                        }
                    }
                    // Status and message always come from the add call, even when the list call
                    // fails. So a successful add whose list fetch fails posts success with null
                    // data.
                    resource.status = addVehicleResource.status;
                    resource.message = addVehicleResource.message;
                    createNewVehicleLiveData.postValue(resource)
                }
            }
        }
    }
}
