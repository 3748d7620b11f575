/*
 * Sends the inspection output file to the FMCSA report endpoint and publishes progress through
 * stateFlow: Idle, then Loading, then Success or Error. sendOutputFileToDot runs on the injected
 * dispatcher. It waits for the history sync, builds the request from the comment, location,
 * preferences and the current TripState, and calls the API. It then passes the result to the app's
 * transfer monitor and sets the final state. All calls write to the same flow, so a newer call
 * replaces the state left by an earlier one.
 */
package com.ut.eld.view.inspection.usecase.file

import com.ut.eld.App
import com.ut.eld.api.Resource
import com.ut.eld.api.body.SendOutputFileParam
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.Pref
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.inspection.module.SendViaType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.notification.TripState

class SendOutputFileToDotUseCaseImpl constructor(
    internal val app: App,
    private val dispatcher: @JvmSuppressWildcards CoroutineDispatcher,
) : SendOutputFileToDotUseCase, Loggable {

    /**
     * Stays Idle until the first send.
     */
    private val _stateFlow: MutableStateFlow<SendOutputFileToDotState> = MutableStateFlow(SendOutputFileToDotState.Idle)
    override val stateFlow: StateFlow<SendOutputFileToDotState>
        get() = _stateFlow

    /**
     * The coroutine launched below is a child of this block, so the function returns only after
     * monitorTransfer also finishes.
     */
    override suspend fun sendOutputFileToDot(comment: String, location: ELDLocation?, sendType: SendViaType): Unit = withContext(dispatcher) {
        _stateFlow.value = SendOutputFileToDotState.Loading

        // Waits for the history sync; the file is sent afterwards in any case
        app.dataTransferMonitorUseCase.awaitHistorySync()
        // The logged value is fixed, since this line runs only after the wait returns.
        logToFile("sendOutputFileToDot: isHistorySynced " + true)
        // Speed and distance are read as strings at this moment and are not updated later.
        val param = SendOutputFileParam(
            location, comment, Pref.getEldDeviceType(),
            TripState.speed.toString(),
            TripState.distance.toString(),
            Pref.getVin(),
            sendType.name
        )
        logToFile("sendOutputFileToDot: ${param.logXmlString()}")

        Resource.fromCall(
            RetrofitModule.eldApi
                .sendFMCSAReport(
                    param.toRequestBody(),
                    param.buildCheckSum(),
                )
        ).also { resource ->
            launch(Dispatchers.IO) {
                app.dataTransferMonitorUseCase.monitorTransfer(resource)
            }
            logToFile("sendOutputFileToDot: ${resource.inspect()}")

            when {
                resource.isSuccessfull() -> {
                    // Success needs three things: a successful call, a non-null fmcsa body and an
                    // OK status. A successful call whose status is not OK falls through to Error.
                    resource.data?.fmcsa?.let { fmcsaResponse ->
                        if (fmcsaResponse.isFMCSAStatusOk()) {
                            _stateFlow.value = SendOutputFileToDotState.Success
                            // Returning here skips the Error assignment below.
                            return@withContext
                        }
                    }
                    _stateFlow.value = SendOutputFileToDotState.Error(resource.message)
                }

                else -> {
                    _stateFlow.value = SendOutputFileToDotState.Error(resource.message)
                }
            }
        }
    }
}
