package usecase

import kotlinx.coroutines.flow.StateFlow

/** Gives one of the driver's driving events to a co-driver: the server offers it to them. */
interface ReassignDrivingUseCase {

    sealed class State {
        object Idle : State()
        object Loading : State()
        object Done : State()
        data class Error(val message: String) : State()
    }

    val stateFlow: StateFlow<State>

    /** Offers the event to the co-driver with the server id [coDriverId], with [comment]. */
    fun reassign(comment: String, coDriverId: String)
}
