/*
 * Passes a send-to-FMCSA request from the dialog to the use case and exposes the use case's state
 * flow as LiveData for the dialog to observe. Each send runs in a coroutine of viewModelScope,
 * which is cancelled when the view model is cleared.
 */
package com.ut.eld.view.inspection.module

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.ut.eld.data.UserData
import com.ut.eld.shared.EldViewModel
import com.ut.eld.view.inspection.usecase.file.SendOutputFileToDotState
import com.ut.eld.view.inspection.usecase.file.SendOutputFileToDotUseCase
import com.ut.eld.view.inspection.usecase.file.SendOutputFileToDotUseCaseImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Sends the output file with the driver's comment from the last known location. */
class SendOutputFileDialogViewModel(application: Application) : EldViewModel(application) {

    /**
     * Made once per view model; it is given Dispatchers.IO for its work.
     */
    private val useCase: SendOutputFileToDotUseCase = SendOutputFileToDotUseCaseImpl(app, Dispatchers.IO)

    val sendOutputFileToDotObservable: LiveData<SendOutputFileToDotState> = useCase.stateFlow.asLiveData()

    fun sendOutputFileToDot(comment: String, sendViaType: SendViaType) {
        // The location is read from UserData at the moment of the call, so it is null when none is
        // known yet; the use case accepts a nullable location.
        viewModelScope.launch { useCase.sendOutputFileToDot(comment, UserData.lastLocation, sendViaType) }
    }
}
