package com.ut.eld.view.burger.check

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.ut.eld.shared.EldViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Checks the driver in or out through the CheckStateUseCase that App builds. The state starts at
 * Idle for each new model, so a Success of an earlier check does not close a new dialog.
 */
class CheckStateDialogViewModel(application: Application) : EldViewModel(application) {

    private val useCase: CheckStateUseCase = app.checkStateUseCase

    val checkState: LiveData<CheckUiState> = useCase.checkInOutStateFlow.asLiveData()

    init {
        useCase.clear()
    }

    fun checkIn() {
        viewModelScope.launch(Dispatchers.IO) { useCase.checkIn("") }
    }

    fun checkOut() {
        viewModelScope.launch(Dispatchers.IO) { useCase.checkOut() }
    }
}
