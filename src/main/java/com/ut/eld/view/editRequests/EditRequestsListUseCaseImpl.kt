/*
 * Loads the driver's edit requests from the repository and publishes the progress as a StateFlow.
 * The flow starts at Na, switches to Loading on each fetch, and ends at Done with the list or at
 * Error with a message.
 */
package com.ut.eld.view.editRequests

import com.ut.eld.view.Loggable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class EditRequestsListUseCaseImpl(
    private val repository: EditRequestsRepositoryImpl
) : EditRequestsListUseCase, Loggable {

    private val state = MutableStateFlow<EditRequestsListUseCase.State>(EditRequestsListUseCase.State.Na)

    override val stateFlow: StateFlow<EditRequestsListUseCase.State> = state

    override suspend fun fetch() {
        state.value = EditRequestsListUseCase.State.Loading
        state.value = try {
            EditRequestsListUseCase.State.Done(repository.fetch())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logToFile("[EDIT_REQUESTS] fetch failed: $e")
            // A failure with no message still gets readable text.
            EditRequestsListUseCase.State.Error(e.message ?: "Edit requests not loaded")
        }
    }
}
