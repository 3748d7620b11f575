/*
 * Shows a dialog the user cannot cancel when the device cannot be reached, with two choices: clear
 * the stored device MAC so a new device can be found, or keep searching. Both buttons log the
 * choice to the device log and close the dialog.
 */
package com.ut.eld.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.ut.eld.AbsBindingDialogFragment
import databinding.DialogDeviceUnavailableBinding
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref

class DeviceUnavailableDialog :
    AbsBindingDialogFragment<DialogDeviceUnavailableBinding>(DialogDeviceUnavailableBinding::inflate) {

    companion object {
        var isLaunched = false
        fun show(fm: FragmentManager): DeviceUnavailableDialog {
            return DeviceUnavailableDialog()
                .apply { show(fm, "DeviceUnavailableDialog") }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both the fragment flag and the Dialog are made non-cancellable, so back presses and
        // outside taps do not close it and only the two buttons can.
        isCancelable = false
        return super.onCreateDialog(savedInstanceState).apply {
            setCancelable(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            btnFindNewDevice.setOnClickListener {
                Pref.setDeviceMac("")
                Logger.logToFilDevice("DEFINE_DEVICE", "[Dialog] Find New Device [Manually]")
                // Allowing state loss lets the button close the dialog even after the host has
                // saved its state.
                dismissAllowingStateLoss()
            }
            btnContinueSearch.setOnClickListener {
                Logger.logToFilDevice("DEFINE_DEVICE", "[Dialog] Continue Search Device [Manually]")
                dismissAllowingStateLoss()

            }
        }
    }
}
