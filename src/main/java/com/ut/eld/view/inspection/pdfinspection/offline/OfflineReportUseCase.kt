package com.ut.eld.view.inspection.pdfinspection.offline

import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime

/** Builds the offline (on-device) inspection report of one day. */
interface OfflineReportUseCase {
    /** Idle until a report is asked for, then Loading and Success or NoData. */
    val offlineReportFlow: Flow<OfflineReportState>

    /** The day's report, as the certification details screen and the inspection's offline pages show it; [location] heads it. */
    suspend fun getReportForCertificationDetails(dateTime: DateTime, location: String)
}
