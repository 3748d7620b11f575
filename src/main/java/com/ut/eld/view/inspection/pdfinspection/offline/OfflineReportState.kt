/*
 * The states the offline report screen moves through; only Success carries a report.
 */
package com.ut.eld.view.inspection.pdfinspection.offline

sealed class OfflineReportState {

    object Idle : OfflineReportState()

    object Loading : OfflineReportState()

    object NoData : OfflineReportState()

    data class Success(
            val report: OfflineReport
    ) : OfflineReportState()

}
