/*
 * Holds the state for reassigning one driving event to the co-driver. Both the event and the
 * co-driver are read from the saved state under fixed keys. The reassign use case is created
 * lazily, the first time either its state LiveData or reassign() is used. Its state flow is
 * exposed as LiveData for the screen.
 */
package com.ut.eld.view.reassign

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.codriver.dto.NetworkMutualCoDriver
import com.ut.eld.shared.EldViewModel
import com.ut.eld.view.Loggable
import app.event.model.DutyEvent
import kotlinx.coroutines.Dispatchers
import usecase.ReassignDrivingUseCase
import usecase.ReassignDrivingUseCaseImpl

class ReassignDrivingViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : EldViewModel(application), Loggable {
    /**
     * The !! throws on first read if the saved state has no event under this key, so the screen
     * must always be opened with one.
     */
    val event: DutyEvent by lazy {
        savedStateHandle["arg-driving-event"]!!
    }

    val coDriverObservable: LiveData<NetworkMutualCoDriver> =
        savedStateHandle.getLiveData("arg-co-driver")

    /**
     * Lazy, so reading event (and its possible throw) happens only on first use; the use case runs
     * on viewModelScope with IO for its work.
     */
    private val reassignDrivingUseCase: ReassignDrivingUseCase by lazy {
        val eventId = event.id()
        ReassignDrivingUseCaseImpl(
            eventId,
            viewModelScope,
            Dispatchers.IO,
            app.eldEventsRepository,
            app.historyRepository,
            app.signatureRepository
        )
    }

    val reassignStateObservable: LiveData<ReassignDrivingUseCase.State> by lazy {
        reassignDrivingUseCase.stateFlow.asLiveData()
    }

    fun reassign() {
        // If no co-driver is set yet, nothing happens; otherwise a fixed reason text and the
        // co-driver id as a string are passed.
        coDriverObservable.value?.let {
            reassignDrivingUseCase.reassign(
                "This driving belongs to my co-driver",
                it.id.toString()
            )
        }

    }
}
