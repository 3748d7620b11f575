/*
 * Starts a report build for one page's day and passes the use case's state on as LiveData. The
 * location comes from the saved-state arguments under ARG_LOCATION. When that argument is absent
 * it becomes an empty string, and the Location row is left out of the report.
 */
package com.ut.eld.view.inspection.pdfinspection.offline

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.ut.eld.shared.EldViewModel
import kotlinx.coroutines.launch
import org.joda.time.DateTime

/** One day's page of the offline report; the page's arguments name the location that heads it. */
class OfflineReportViewModel(application: Application, private val savedStateHandle: SavedStateHandle) : EldViewModel(application) {

    private val useCase: OfflineReportUseCase = app.offlineReportUseCase

    /**
     * Converted once per view model, so the page keeps observing a single LiveData across getData
     * calls.
     */
    private val offlineReportObservable: LiveData<OfflineReportState> = useCase.offlineReportFlow.asLiveData()

    fun getOfflineReportObservable(): LiveData<OfflineReportState> = offlineReportObservable

    fun getData(time: DateTime) {
        viewModelScope.launch {
            // Runs in viewModelScope, so the build is cancelled if the page's view model is
            // cleared before it finishes.
            useCase.getReportForCertificationDetails(time, savedStateHandle.get<String>(ARG_LOCATION).orEmpty())
        }
    }

    private companion object {
        /** OfflineReportFragment's argument. */
        const val ARG_LOCATION = "ARG_LOCATION"
    }
}
