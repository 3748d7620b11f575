/*
 * A non-cancelable dialog that asks the user to confirm an ELD adapter firmware update and then
 * tracks the update until it succeeds or fails. onAttach registers a local broadcast receiver for
 * the firmware status action, and each broadcast's status and progress extras are passed to
 * firmwareProcess and firmwareProgress. Confirming asks DevicesService to start the update and
 * sets the FeatureFlags. When the dialog is launched, dismissing it unregisters the receiver,
 * sends an unconfirmed request and clears the flags. On creation, the FeatureFlags state decides
 * whether the dialog opens in confirmation mode or update mode.
 */
package com.ut.eld.view.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.ut.eld.AbsBindingDialogFragment
import com.ut.eld.App
import com.ut.eld.R
import databinding.DialogUpdateFirmwareBinding
import com.ut.eld.services.DevicesService
import com.ut.eld.shared.Logger
import com.ut.eld.view.tab.MainActivity
import eld.adapter.AdapterState
import eld.adapter.AdapterType
import eld.adapter.FeatureFlags
import eld.adapter.OperationStatus

class UpdateFirmwareDialog :
    AbsBindingDialogFragment<DialogUpdateFirmwareBinding>(DialogUpdateFirmwareBinding::inflate) {
    /**
     * Warning text shown above the status only while the dialog is in update mode.
     */
    private val header_warning =
        "Please, do not turn off the power and do not pull out ELD adapter!\n "

    /**
     * Set in onAttach by casting the context, so a host that is not a MainActivity throws
     * ClassCastException there.
     */
    var cont: MainActivity? = null
    private val headerStatus: TextView
        get() = binding.updateStatusHeader
    private val materialProgressBar: LinearProgressIndicator
        get() = binding.progressBar
    private val statusView: TextView
        get() = binding.updateStatusMsg
    private val dTag: String = "FirmwareDialog"

    /**
     * True from onCreateView until the first dismissAllowingStateLoss; it guards the cleanup block
     * and the delayed auto-dismiss.
     */
    var isLaunched = false

    /**
     * Does nothing until attached; true requests the update, and false is sent when a launched
     * dialog is dismissed.
     */
    private fun startFirmwareUpdate(isConfirmed: Boolean) {
        if (cont != null) {
            DevicesService.requestFirmwareUpdate(cont!!, isConfirmed)
        }
    }

    /**
     * The request is sent before the UI switches, and the requested flag is cleared because the
     * update is now marked as running.
     */
    private fun startUpdate() {
        startFirmwareUpdate(true)
        FeatureFlags.setFirmwareUpdating(true)
        FeatureFlags.setFirmwareUpdateRequested(false)
        updateProcessModeView(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press and outside taps cannot close the dialog; only the buttons, status handling
        // or onResume can.
        isCancelable = false

        binding.btnUpdateFirmware.setOnClickListener { startUpdate() }
        binding.btnDismissUpdateFirmware.setOnClickListener { dismissAllowingStateLoss() }
        binding.btnOkClose.setOnClickListener { dismissAllowingStateLoss() }
        // Progress extras are read as a percentage on a 0 to 100 scale.
        binding.progressBar.max = 100

        // If the dialog is recreated while an update is running, it opens straight into update
        // mode and hides the confirm buttons.
        updateProcessModeView(FeatureFlags.isFirmwareUpdateStarted())
    }

    /**
     * Sets the header text and shows the header only when requested.
     *
     * @param header Header text.
     * @param visibility Whether the header stays visible.
     */
    private fun updateHeaderStatus(header: String, visibility: Boolean) {
        Logger.d(dTag, "[DIALOG]:: updateHeaderStatus $header")
        // Skips the header change while the fragment has no activity.
        if (activity == null) return
        headerStatus.visibility = View.VISIBLE
        headerStatus.text = header
        headerStatus.visibility = if (visibility) View.VISIBLE else View.GONE
    }


    /**
     * Switches the dialog between the confirmation mode and the update mode.
     *
     * @param hasStartedUpdate Whether the firmware update has been started.
     */
    private fun updateProcessModeView(hasStartedUpdate: Boolean) {
        binding.btnUpdateFirmware.visibility = if (!hasStartedUpdate) View.VISIBLE else View.GONE
        binding.btnDismissUpdateFirmware.visibility =
            if (!hasStartedUpdate) View.VISIBLE else View.GONE
        // In update mode the status reads "Initialization..." until the first status broadcast
        // arrives.
        val header_msg =
            if (!hasStartedUpdate) getString(R.string.up_fm_header) else "Initialization..."
        updateViewStatus(header_msg)
        // The warning header is visible only when hasStartedUpdate is true; in confirmation mode
        // it is set and then hidden.
        updateHeaderStatus(header_warning, hasStartedUpdate)
    }

    /**
     * Shows the given status text.
     *
     * @param status Status text.
     */
    private fun updateViewStatus(status: String) {
        statusView.text = status
    }

    /**
     * Created and registered in onAttach; it is unregistered in dismissAllowingStateLoss or
     * onDetach.
     */
    private var statusReceiver: StatusReceiver? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        statusReceiver = StatusReceiver()
        cont = context as MainActivity

        // The same action string is checked again in StatusReceiver.onReceive.
        val filter = IntentFilter("com.ut.eld.action.update.firmware.status")
        filter.addAction("com.ut.eld.action.update.firmware.status")
        Logger.d(dTag, "[DIALOG]:: onAttach.registerReceiver")
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver!!, filter)
    }

    override fun dismissAllowingStateLoss() {
        // Cleanup runs once per launch because isLaunched is cleared below, so tapping OK and then
        // the 5 second timer does not repeat the unregister and the false request.
        if (cont != null && isLaunched) {
            LocalBroadcastManager.getInstance(cont!!)
                .unregisterReceiver(statusReceiver!!)

            startFirmwareUpdate(false)
            FeatureFlags.setFirmwareDialogPending(false)
            FeatureFlags.setFirmwareUpdateRequested(false)
        }
        isLaunched = false
        super.dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.logToFileIFirmwareUpdate(dTag, "[DIALOG]::onCreateView")
        // Marks the dialog as launched, which the dismiss cleanup and the auto-dismiss timers
        // depend on.
        isLaunched = true
        FeatureFlags.setFirmwareDialogPending(false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Updates the dialog for the given firmware update status.
     *
     * @param status Firmware upload and installation status.
     */
    fun firmwareProcess(
        status: OperationStatus
    ) {
        // Statuses other than the four handled below leave the dialog unchanged.
        when (status) {
            OperationStatus.Init -> {
                updateViewStatus("Initialization...")
                materialProgressBar.visibility = View.VISIBLE
            }

            OperationStatus.Start, OperationStatus.InProgress -> {
                updateViewStatus("Updating...")
                materialProgressBar.visibility = View.VISIBLE
                FeatureFlags.setFirmwareUpdating(true)
            }

            // Failure clears all three flags, then shows the OK button and keeps the warning
            // header visible.
            OperationStatus.Fail -> {
                FeatureFlags.setFirmwareDialogPending(false)
                FeatureFlags.setFirmwareUpdateRequested(false)
                FeatureFlags.setFirmwareUpdating(false)
                updateViewStatus("Firmware Update Failed")
                binding.btnOkClose.visibility = View.VISIBLE
                materialProgressBar.visibility = View.GONE
                // close the dialog automatically after 5 seconds
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isLaunched) {
                        dismissAllowingStateLoss()
                    }
                }, 5000)
            }

            OperationStatus.Finish -> {

                FeatureFlags.setFirmwareDialogPending(false)
                FeatureFlags.setFirmwareUpdateRequested(false)
                FeatureFlags.setFirmwareUpdating(false)
                updateViewStatus("Firmware Update Completed")
                binding.btnOkClose.visibility = View.VISIBLE

                materialProgressBar.visibility = View.GONE
                // Unlike failure, completion also hides the warning header.
                updateHeaderStatus("", false)
                // close the dialog automatically after 5 seconds
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isLaunched) {
                        dismissAllowingStateLoss()
                    }
                }, 5000)
            }

            else->{}
        }
    }

    /**
     * Widget to display the progress of firmware update progress.
     *
     * @param progress Firmware update progress.
     */
    fun firmwareProgress(progress: Int) {
        materialProgressBar.progress = progress
    }

    override fun onDetach() {
        super.onDetach()
        // Covers detaching without passing through the launched branch of
        // dismissAllowingStateLoss, for example when isLaunched was never set.
        if (cont != null && statusReceiver != null) {
            LocalBroadcastManager.getInstance(cont!!)
                .unregisterReceiver(statusReceiver!!)
            Logger.d(dTag, "[DIALOG]:: onDetach.unregisterReceiver")
        }
    }

    override fun onResume() {
        super.onResume()
        // Closes the dialog on every resume while there is no network and the adapter type is
        // PacificTrack.
        if (!App.getInstance().isNetworkAvailable() && AdapterState.getAdapterType() == AdapterType.PacificTrack
        ) dismissAllowingStateLoss()
    }

    inner class StatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.ut.eld.action.update.firmware.status" == action) {
                // The status extra is optional, so one broadcast may carry a status, a progress
                // value or both, and both are checked.
                if (intent.getSerializableExtra("arg_update_firmware_status") != null) {

                    val status: OperationStatus =
                        intent.getSerializableExtra("arg_update_firmware_status") as OperationStatus
                    Logger.logToFileIFirmwareUpdate(dTag, "[DIALOG]::status $status")
                    firmwareProcess(status)
                }
            }
            if ("com.ut.eld.action.update.firmware.status" == action) {

                val progress =
                    intent.getIntExtra("arg_update_firmware_progress", -1)
                // A missing progress extra defaults to -1, and values of 0 or less are ignored;
                // for example, a status-only broadcast leaves the bar as it is.
                if (progress > 0) {
                    Logger.logToFileIFirmwareUpdate(dTag, "[DIALOG]::progress $progress")
                    firmwareProgress(progress)
                }
            }
        }
    }

    companion object {

        /**
         * Returns the shown instance so the caller can keep a reference to it.
         */
        fun show(fm: FragmentManager): UpdateFirmwareDialog {
            val dialog = UpdateFirmwareDialog()
            dialog.show(fm, "UpdateFirmwareDialog")

            return dialog
        }
    }
}
