package com.ut.eld.view.dialog

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.ut.eld.shared.EldViewModel
import states.FirmwareUpdateState

/**
 * The IOSiX adapter's firmware update as the app's IOSiX manager runs it: its state, and the
 * driver's answer to the offer of an update.
 */
class UpdateFirmwareDialogFragmentViewModel(application: Application) : EldViewModel(application) {

    fun getFirmwareUpdateStateObservable(): LiveData<FirmwareUpdateState> =
        app.ioSixProvider.statusFlow.asLiveData()

    fun acceptFirmwareUpdate() = app.ioSixProvider.onConfirmation(true)

    fun declineFirmwareUpdate() = app.ioSixProvider.onConfirmation(false)
}
