/*
 * Loads the offline report for the date key passed to CertificationDetailsActivity. Results come
 * from the use case's shared flow, exposed as LiveData, not from refresh's return value. refresh
 * runs once in init and again on each pull-to-refresh.
 */
package com.ut.eld.view.certification

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.EldViewModel
import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReportState
import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReportUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime

class CertificationDetailsViewModel(
        application: Application,
        private val savedStateHandle: SavedStateHandle
) : EldViewModel(application) {
    private val useCase: OfflineReportUseCase = app.offlineReportUseCase
    val offlineReportObservable: LiveData<OfflineReportState> = useCase.offlineReportFlow.asLiveData()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            // The extra is read untyped and given to Joda's DateTime, which parses it in the home
            // terminal time zone.
            val date = savedStateHandle.get<Any>(CertificationDetailsActivity.ARG_DATE)
            val dateTime = DateTime(date, DateTimeUtil.getHomeTerminalTimeZone())
            useCase.getReportForCertificationDetails(dateTime, "")
        }
    }
}
