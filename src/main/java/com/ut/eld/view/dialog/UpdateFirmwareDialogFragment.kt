/*
 * Shows a non-cancelable dialog that offers a firmware update and then follows its progress.
 * Button clicks go to the view model, which publishes FirmwareUpdateState values. Each state is
 * rendered by onFirmwareUpdateStateChanged, which sets the header, status text, progress bar and
 * visible buttons. The Int message overloads resolve string resources and pass them to the String
 * versions, which hide their text view when the message is empty. The companion show adds the
 * dialog only when no fragment with its tag exists yet.
 */
package com.ut.eld.view.dialog

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.ut.eld.AbsBindingDialogFragment
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.view.Loggable
import databinding.DialogUpdateFirmwareBinding
import states.FirmwareUpdateState

class UpdateFirmwareDialogFragment :
    AbsBindingDialogFragment<DialogUpdateFirmwareBinding>(DialogUpdateFirmwareBinding::inflate),
    Loggable {

    private val viewModel: UpdateFirmwareDialogFragmentViewModel by viewModels()

    private fun initBinding() {

        // Back press and outside taps cannot close the dialog, so it closes only through the
        // decline and OK buttons.
        isCancelable = false

        with(binding) {
            btnUpdateFirmware.setOnClickListener {
                viewModel.acceptFirmwareUpdate()
            }

            // The decline is sent to the view model before the dialog is dismissed.
            btnDismissUpdateFirmware.setOnClickListener {
                viewModel.declineFirmwareUpdate()

                dismissAllowingStateLoss()
            }

            // The OK button appears only in the Completed and FirmwareTimeout states, through
            // setCloseVisible.
            btnOkClose.setOnClickListener {
                dismissAllowingStateLoss()

                app?.ioSixProvider?.refresh()
            }
        }
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner stops updates once the dialog's view is destroyed.
        viewModel.getFirmwareUpdateStateObservable().observe(viewLifecycleOwner) { firmwareUpdateState ->
            onFirmwareUpdateStateChanged(firmwareUpdateState)
        }
    }

    private fun onFirmwareUpdateStateChanged(firmwareUpdateState: FirmwareUpdateState) {

        log("onFirmwareUpdateStateChanged: $firmwareUpdateState")

        // Completed and FirmwareTimeout show only the OK button. Initializing and InProgress hide
        // all buttons and show the bar. Idle leaves the progress bar unchanged.
        when (firmwareUpdateState) {
            is FirmwareUpdateState.Completed -> {
                setHeaderMessage("")
                setStatusMessage(R.string.up_fm_completed)
                setIsProgress(false)
                setCloseVisible()
            }

            is FirmwareUpdateState.Error -> {
                setHeaderMessage(R.string.up_fm_header_error)
                setStatusMessage(firmwareUpdateState.message)
                setButtonsVisible(true)
                setIsProgress(false)
                // This must follow setButtonsVisible, which always shows the update button again.
                // In an Error state only the decline button stays.
                setIsBtnUpdateFirmware(false)
            }

            is FirmwareUpdateState.Idle -> {
                setHeaderMessage(R.string.up_fm_header)
                setStatusMessage("")
                setButtonsVisible(true)
            }

            is FirmwareUpdateState.FirmwareTimeout -> {
                setHeaderMessage("")
                setStatusMessage(R.string.up_fm_header_timeout)
                setIsProgress(false)
                setCloseVisible()
            }

            is FirmwareUpdateState.Initializing -> {
                setHeaderMessage(R.string.up_fm_progress)
                setStatusMessage(R.string.up_fm_init)
                setButtonsVisible(false)
                // Setting 0 also makes the progress bar visible, through setIsProgress inside
                // setProgress.
                setProgress(0)
            }

            is FirmwareUpdateState.InProgress -> {
                setHeaderMessage(R.string.up_fm_progress)
                setStatusMessage(R.string.up_fm_in_progress)
                setButtonsVisible(false)
                setProgress(firmwareUpdateState.progress)
            }
        }
    }

    private fun setButtonsVisible(visible: Boolean) {
        binding.btns.visibility =  if (visible) View.VISIBLE else View.GONE
        // The update button is always reset to visible here, even when the button row is being
        // hidden.
        setIsBtnUpdateFirmware(true)
    }

    private fun setCloseVisible() {
        with(binding) {
            btns.visibility = View.VISIBLE
            btnDismissUpdateFirmware.visibility = View.GONE
            btnUpdateFirmware.visibility = View.GONE
            // The same button row is reused, with decline and update hidden so that only OK
            // remains.
            btnOkClose.visibility = View.VISIBLE
        }
    }

    private fun setHeaderMessage(message: String) {
        with(binding) {
            updateStatusHeader.apply {
                visibility =  if (message.isEmpty()) View.GONE else View.VISIBLE
                text = message
            }
        }
    }

    // -1 stands for an empty message
    private fun setHeaderMessage(message: Int) {
        // A value other than -1 must be a valid string resource id, because getString is called on
        // it.
        setHeaderMessage(if (message == -1) "" else getString(message))
    }

    private fun setIsBtnUpdateFirmware(isButton: Boolean) {
        with(binding) {
            btnUpdateFirmware.visibility =  if (isButton) View.VISIBLE else View.GONE
        }
    }

    private fun setIsProgress(isProgress: Boolean) {
        with(binding) {
            // Visibility is written only when the current state differs from the requested one.
            if ((progressBar.visibility == View.VISIBLE) != isProgress) {
                progressBar.visibility = if (isProgress) View.VISIBLE else View.GONE
            }
        }
    }

    private fun setProgress(progress: Int) {
        with(binding) {
            setIsProgress(true)
            // The animated setProgress(int, boolean) overload exists only from API 24, so older
            // devices set the value directly.
            if (Build.VERSION.SDK_INT >= 24) {
                progressBar.setProgress(progress, true)
            } else {
                progressBar.progress = progress
            }
        }
    }

    private fun setStatusMessage(message: String) {
        with(binding) {
            updateStatusMsg.apply {
                visibility =  if (message.isEmpty()) View.GONE else View.VISIBLE
                text = message
            }
        }
    }

    // -1 stands for an empty message
    private fun setStatusMessage(message: Int) {
        setStatusMessage(if (message == -1) "" else getString(message))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBinding()

        observeViewModel()
    }

    companion object {

        private const val TAG = "UpdateFirmwareDialogFragment"

        fun show(fragmentManager: FragmentManager) {
            // If a fragment with this tag is already attached, nothing happens, so repeated calls
            // do not stack dialogs.
            fragmentManager
                .findFragmentByTag(UpdateFirmwareDialogFragment.TAG)
                ?: run {
                    UpdateFirmwareDialogFragment().show(fragmentManager, UpdateFirmwareDialogFragment.TAG)
                }
        }
    }
}
