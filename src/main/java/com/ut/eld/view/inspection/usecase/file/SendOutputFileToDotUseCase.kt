package com.ut.eld.view.inspection.usecase.file

import com.ut.eld.api.model.ELDLocation
import com.ut.eld.view.inspection.module.SendViaType
import kotlinx.coroutines.flow.StateFlow

/** Sends the ELD output file to FMCSA (report/fmcsa) with the driver's comment. */
interface SendOutputFileToDotUseCase {

    val stateFlow: StateFlow<SendOutputFileToDotState>

    suspend fun sendOutputFileToDot(comment: String, location: ELDLocation?, sendType: SendViaType)
}
