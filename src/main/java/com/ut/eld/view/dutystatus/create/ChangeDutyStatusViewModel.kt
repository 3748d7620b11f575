/*
 * Holds the change-status form's state in LiveData and plain fields. The form feeds status,
 * remarks, fix and the PC flag through the setters, and the status controls are re-derived
 * whenever the selected type changes. save refuses to run twice and picks the status and location
 * on the main thread. It logs the event on IO, then publishes the outcome.
 */
package com.ut.eld.view.dutystatus.create

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.data.UserData
import com.ut.eld.shared.EldViewModel
import com.ut.eld.shared.Pref
import com.ut.eld.view.dutystatus.DutyStatusControl
import com.ut.eld.view.dutystatus.dutyStatusControlsFor
import com.ut.eld.view.dutystatus.dutyStatusTypesOf
import driving.SpecialDrivingType
import duty.DutyStatus
import eventsusecase.LogEldEventUseCase.LogEldEventResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State of the change-status form: the selected status, remarks and location; saving records the
 * status through the app's LogEldEventUseCase and switches personal conveyance / yard moves on or
 * off with it.
 */
class ChangeDutyStatusViewModel(application: Application) : EldViewModel(application) {

    data class ChangeStatusState(val isLoading: Boolean, val isSuccessfull: Boolean)

    /**
     * Undefined means no status picked, so no control is checked and selectedTypes is empty.
     */
    private val selectedType = MutableLiveData(DutyStatus.Undefined)
    private val remarks = MutableLiveData("")
    /**
     * Null until the first save; save reads isLoading here to refuse a second run.
     */
    private val changeStatus = MutableLiveData<ChangeStatusState?>()
    private var fix: ELDLocation? = null
    /**
     * Read only by applySpecialDriving, to end the PC confirmation wait even when the new status
     * is PC.
     */
    private var pcToBeDisabled = false

    val selectedDutyEventTypeObservable: LiveData<DutyStatus> = selectedType

    val selectedDutyEventType: DutyStatus
        get() = selectedType.value ?: DutyStatus.Undefined

    /** The selected status and, for PC or YM, the main status it belongs to. */
    val selectedTypes: List<DutyStatus>
        get() = dutyStatusTypesOf(selectedDutyEventType)

    val statusControlsObservable: LiveData<List<DutyStatusControl>> = selectedType.map { dutyStatusControlsFor(it) }

    val remarksObservable: LiveData<String> = remarks

    val changeStatusLiveData: LiveData<ChangeStatusState?> = changeStatus

    /** The last fix found for the form, or null. */
    val location: ELDLocation?
        get() = fix

    val isSpecialDrivingOn: Boolean
        get() = app.specialDrivingUseCase.isOn() ||
            UserData.settings.isPersonalConveyanceMode || UserData.settings.isYardMovesMode

    /** The notes the special driving mode was switched on with. */
    val suggestedNotes: String
        get() = app.specialDrivingUseCase.notes().ifEmpty { UserData.settings.notes }

    fun setEventType(type: DutyStatus) {
        selectedType.value = type
    }

    fun setRemarks(value: String) {
        remarks.value = value
    }

    fun setLocation(value: ELDLocation?) {
        fix = value
    }

    /** The form was opened to leave personal conveyance (its confirmation dialog). */
    fun setDisablePcInstantly(value: Boolean) {
        pcToBeDisabled = value
    }

    /**
     * Records [dutyStatus] (or PC / YM when [isPersonalConveyance] / [isYmOn]) with [remarks] at
     * the fix, or at the typed [location] when not [isFixLocationFromGps].
     */
    fun save(
        dutyStatus: DutyStatus,
        remarks: String,
        location: String,
        isFixLocationFromGps: Boolean,
        isYmOn: Boolean,
        isPersonalConveyance: Boolean,
    ) {
        // A tap while a save runs is dropped; the loading state is set before the coroutine
        // starts, so a quick second call cannot pass.
        if (changeStatus.value?.isLoading == true) return
        changeStatus.value = ChangeStatusState(isLoading = true, isSuccessfull = false)
        // PC wins over YM when both flags are set; otherwise the passed status is used.
        val status = when {
            isPersonalConveyance -> DutyStatus.DutyOffPersonalConveyance
            isYmOn -> DutyStatus.DutyOnYardMoves
            else -> dutyStatus
        }
        // With GPS chosen and a fix present, the fix is used. Otherwise, including GPS chosen with
        // no fix, the typed text becomes geoCodedName with the Manual provider.
        val place = if (isFixLocationFromGps && fix != null) {
            fix?.copy()
        } else {
            (fix?.copy() ?: ELDLocation()).also {
                it.geoCodedName = location
                it.provider = ELDLocation.EldLocationProvider.Manual.name
            }
        }
        // The event write and the repository read run on IO; the state is then set back in the
        // main scope.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val result = app.logEldEventUseCase.logEvent(
                    status = status,
                    time = app.timeUseCase.now(),
                    location = place,
                    notes = remarks,
                )
                if (result is LogEldEventResult.LogEldEventSuccess) {
                    // Only a success refreshes the cached current event and applies the special
                    // mode; a failure leaves both unchanged.
                    UserData.currentDutyEvent = app.eldEventsRepository.findById(result.id)
                    applySpecialDriving(status, remarks)
                }
                result
            }
            log("save :: $status -> $result")
            changeStatus.value = ChangeStatusState(
                isLoading = false,
                isSuccessfull = result is LogEldEventResult.LogEldEventSuccess
            )
        }
    }

    private fun applySpecialDriving(status: DutyStatus, notes: String) {
        // Any status other than PC or YM switches the special mode off.
        val mode = when (status) {
            DutyStatus.DutyOffPersonalConveyance -> SpecialDrivingType.PersonalConveyance
            DutyStatus.DutyOnYardMoves -> SpecialDrivingType.YardMoves
            else -> SpecialDrivingType.None
        }
        app.specialDrivingUseCase.setMode(mode, notes)
        val settings = UserData.settings
        // A non-null return from setIsPcMode / setIsYmMode counts as a change here.
        val isPcChanged = settings.setIsPcMode(mode == SpecialDrivingType.PersonalConveyance) != null
        val isYmChanged = settings.setIsYmMode(mode == SpecialDrivingType.YardMoves) != null
        if (mode != SpecialDrivingType.None) settings.notes = notes
        // Settings are saved when a mode flag changed or a mode is on, and never while they are
        // empty.
        if ((isPcChanged || isYmChanged || mode != SpecialDrivingType.None) && !settings.isEmpty()) settings.save(app)
        // The PC confirmation wait ends unless the new status is PC, or anyway when the form was
        // opened to leave PC.
        if (pcToBeDisabled || mode != SpecialDrivingType.PersonalConveyance) Pref.setIsWaitingForPcConfirmation(false)
    }
}
