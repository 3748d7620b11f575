package com.ut.eld.view.editRequests

import com.ut.eld.view.editRequests.model.EditRequest
import kotlinx.coroutines.flow.StateFlow

/** The edit requests waiting for the driver, as the log screen shows their count and list. */
interface EditRequestsListUseCase {

    sealed class State {
        object Na : State()
        object Loading : State()
        data class Done(val items: List<EditRequest>) : State()
        data class Error(val message: String) : State()
    }

    val stateFlow: StateFlow<State>

    /** Loads the list again; the outcome arrives in [stateFlow]. */
    suspend fun fetch()
}
