/*
 * Sends the driver's logs by e-mail. sendLogs posts Loading at once, then the interactor's
 * callback replaces it with Success, or with Error carrying the message.
 */
package com.ut.eld.view.inspection.sendlogs

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ut.eld.api.Resource
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.shared.EldViewModel
import com.ut.eld.view.sendLogs.data.SendLogsInteractor
import com.ut.eld.view.sendLogs.data.SendLogsUseCase

/** Sends the driver's logs to an e-mail address through the server (SendLogsInteractor). */
class SendLogsViewModel(application: Application) : EldViewModel(application) {

    val sendLogsLiveData = MutableLiveData<Resource<BaseEldResponse>>()

    fun sendLogs(email: String) {
        // It is set through value, so sendLogs must be called on the main thread, and the
        // callbacks must also arrive on it.
        sendLogsLiveData.value = Resource.loading()
        // A new interactor is made for each call, with "Email" as the send type.
        SendLogsInteractor().sendLogs("Email", email, object : SendLogsUseCase.SendLogsCallback {
            override fun onError(error: String) {
                sendLogsLiveData.value = Resource.error(error)
            }

            override fun onSuccess() {
                sendLogsLiveData.value = Resource.success()
            }
        })
    }
}
