package com.ut.eld.view.inspection.module

import androidx.fragment.app.Fragment

/**
 * What the logs e-mailed from the inspection module hold: the driver's log alone, or the log with
 * the trips. The server gets it as the request's method.
 */
enum class CSVType {
    LOGS_ONLY,
    LOGS_AND_TRIPS,
}

/**
 * Asks for the address that the logs of [type] go to: the send-logs dialog, which sends them.
 */
fun Fragment.sendEmail(type: CSVType) {
    SendLogsDialogViewModel.csvType = type
    SendLogsDialogFragment.show(childFragmentManager)
}
