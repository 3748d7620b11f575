package com.ut.eld.view.settings

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ut.eld.RealmProvider
import com.ut.eld.api.model.DriverInfo
import com.ut.eld.data.UserData
import com.ut.eld.shared.EldViewModel
import com.ut.eld.shared.Pref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * State of the settings screen. The switches are also kept as the driver's own local settings in
 * the stored DriverInfo (which a refresh of the driver from the server keeps), and "invalidate
 * caches and restart" runs through [InvalidateCacheUseCase].
 */
class SettingsActivityViewModel(application: Application) : EldViewModel(application) {

    private val invalidateCacheUseCase = InvalidateCacheUseCase(app)

    private val invalidateCachesState = MutableLiveData<InvalidateCacheUseCase.State>()

    val invalidateCachesStateObservable: LiveData<InvalidateCacheUseCase.State> = invalidateCachesState

    fun setHighlightViolations(on: Boolean) = updateDriver { it.`realmSet$highlightViolations`(on) }

    fun setEnableSound(on: Boolean) = updateDriver { it.`realmSet$soundOn`(on) }

    fun setSixPin(on: Boolean) = updateDriver { it.`realmSet$use6pin`(on) }

    fun invalidateCachesAndRestart() {
        invalidateCachesState.value = InvalidateCacheUseCase.State.Loading
        viewModelScope.launch { invalidateCachesState.value = invalidateCacheUseCase.invalidate() }
    }

    private fun updateDriver(change: (DriverInfo) -> Unit) {
        change(UserData.driver)
        viewModelScope.launch(Dispatchers.IO) {
            RealmProvider.readOnlyTransaction { realm ->
                realm.executeTransaction { r ->
                    r.where(DriverInfo::class.java).equalTo("driverId", Pref.getDriverId()).findFirst()?.let(change)
                }
            }
        }
    }
}
