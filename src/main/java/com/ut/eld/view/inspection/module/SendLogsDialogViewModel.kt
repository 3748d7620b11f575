package com.ut.eld.view.inspection.module

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ut.eld.R
import com.ut.eld.shared.EldViewModel
import com.ut.eld.view.inspection.usecase.logs.SendLogsState
import com.ut.eld.view.sendLogs.data.SendLogsInteractor
import com.ut.eld.view.sendLogs.data.SendLogsUseCase
import kotlinx.coroutines.delay

/**
 * Sends the logs of the chosen [csvType] to an e-mail address through the server
 * (SendLogsInteractor, report/send8day).
 */
class SendLogsDialogViewModel(application: Application) : EldViewModel(application) {

    private val sendLogsState = MutableLiveData<SendLogsState>()
    val sendLogsObservable: LiveData<SendLogsState> = sendLogsState

    fun sendLogs(email: String, context: Context) {
        sendLogsState.value = SendLogsState.Loading
        SendLogsInteractor().sendLogs(csvType.name, email, object : SendLogsUseCase.SendLogsCallback {
            override fun onError(error: String) {
                sendLogsState.value = SendLogsState.Error(error.ifEmpty { context.getString(R.string.connection_lost) })
            }

            override fun onSuccess() {
                sendLogsState.value = SendLogsState.Success
            }
        })
    }

    /** Runs [block] three seconds from now: the time the sent message stays. */
    suspend fun delay3sec(block: () -> Unit) {
        delay(3_000)
        block()
    }

    companion object {
        /** The logs the next dialog sends; [sendEmail] sets it. */
        var csvType = CSVType.LOGS_ONLY
    }
}
