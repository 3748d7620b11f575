package com.ut.eld.view.inspection.usecase.logs

/** A send-logs request: running, done, or failed with the server's or the connection's [msg]. */
sealed class SendLogsState {

    object Loading : SendLogsState()

    object Success : SendLogsState()

    data class Error(val msg: String) : SendLogsState()
}
