package com.ut.eld.view.editRequests.claim

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.EldViewModel
import com.ut.eld.view.editRequests.EditRequestsRepository
import com.ut.eld.view.editRequests.model.EditRequest
import com.ut.eld.view.editRequests.model.NetworkDrivingEvent
import duty.DutyStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The driving offered to the driver (ARG_REQUEST): accepted with what the driver filled in, or
 * rejected with the comment asked for; the answer goes to the server (the app's
 * EditRequestsRepository), then the request list is read again.
 */
class ClaimDrivingEventViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : EldViewModel(application) {

    sealed class State {
        object Na : State()
        object Loading : State()
        /** A reject waits for the driver's comment. */
        object CommentRequired : State()
        data class Done(val result: EditRequestsRepository.ClaimResult) : State()
    }

    val event: NetworkDrivingEvent =
        savedStateHandle.get<EditRequest.Driving>(ClaimDrivingEventFragment.ARG_REQUEST)!!.event

    val isProposed: Boolean
        get() = event.isProposed

    /** The proposed duty status; driving when the server names none. */
    val eventType: DutyStatus
        get() = event.dutyStatus ?: DutyStatus.DutyDriving

    /** The start in the home terminal zone. */
    val startTimeZoned: String = DateTime(event.startTime, DateTimeZone.UTC)
        .withZone(DateTimeUtil.getHomeTerminalTimeZone()).toString(START_PATTERN)

    private val state = MutableLiveData<State>(State.Na)

    val stateObservable: LiveData<State> = state

    fun isEventCreatedByCurrentVehicle(): Boolean = event.vehicleInternalId == app.sessionDataUseCase.vehicleId()

    fun onAccept(dutyStatus: DutyStatus?, startLocationDescription: String, endLocationDescription: String, notes: String) =
        claim {
            if (isProposed) {
                app.editRequestsRepository.claimProposedDrivingEvent(event, notes.ifEmpty { null }, true)
            } else {
                app.editRequestsRepository.claimUnidentifiedDrivingEvent(
                    event, dutyStatus, startLocationDescription, endLocationDescription, notes, true
                )
            }
        }

    fun onReject() {
        state.value = State.CommentRequired
    }

    /** The comment of a reject; without one nothing is sent. */
    fun onComment(comment: String?) {
        if (comment.isNullOrBlank()) return
        claim {
            if (isProposed) {
                app.editRequestsRepository.claimProposedDrivingEvent(event, comment, false)
            } else {
                app.editRequestsRepository.claimUnidentifiedDrivingEvent(event, comment = comment, isAccept = false)
            }
        }
    }

    private fun claim(send: suspend () -> EditRequestsRepository.ClaimResult) {
        if (state.value == State.Loading) return
        state.value = State.Loading
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { send() }
            log("claim ${event.id}: $result")
            if (result is EditRequestsRepository.ClaimResult.Success) app.editRequestsListUseCase.fetch()
            state.value = State.Done(result)
        }
    }

    private companion object {
        const val START_PATTERN = "MMM dd, yyyy hh:mm a"
    }
}
