package com.ut.eld.view.inspection.usecase.file

/** An output-file transfer: not asked for yet, running, accepted by FMCSA, or failed with [msg]. */
sealed class SendOutputFileToDotState {

    object Idle : SendOutputFileToDotState()

    object Loading : SendOutputFileToDotState()

    object Success : SendOutputFileToDotState()

    data class Error(val msg: String?) : SendOutputFileToDotState()
}
