/*
 * Runs the inspection screen, whose buttons open the seven-day inspection, open send-logs, or show
 * a comment dialog that sends an output file. While attached, the fragment registers itself as the
 * location listener of a location-aware activity, so fetchLocation can supply a location for the
 * send. The view model is lateinit and is first read in onInflated, so onInit has to run before
 * it. The result of a send comes back through outputFileLiveData, whose observer hides the
 * progress dialog, shows a message and clears the value.
 */
package com.ut.eld.view.inspection

import android.content.Context
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import androidx.viewbinding.ViewBinding
import com.ut.eld.AbsFragment
import com.ut.eld.AbsLocationAwareActivity
import com.ut.eld.LocationListenerFragment
import com.ut.eld.R
import com.ut.eld.api.Resource
import com.ut.eld.api.model.FMCSAResponse
import com.ut.eld.data.UserData
import com.ut.eld.setIsVisible

class InspectionModuleFragment : AbsFragment<ViewBinding>(), LocationListenerFragment {

    /**
     * Kept so that onDestroy can dismiss a dialog that is still open.
     */
    private var outputFileDialog: AlertDialog? = null

    internal lateinit var viewModel: InspectionModuleViewModel

    override fun getLayout(): Int = R.layout.fragment_inspection_module

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AbsLocationAwareActivity) {
            // The reference is cleared in onDetach, so the activity does not keep calling back
            // into a detached fragment.
            context.locationListenerFragment = this
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        outputFileDialog?.dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        val activity = activity
        if (activity is AbsLocationAwareActivity) {
            activity.locationListenerFragment = null
        }
    }

    override fun onInflated() {
        super.onInflated()
        initToolbar()
        requireView().findViewById<TextView>(R.id.toolbar_title)?.text =
            getString(R.string.inspection_module)

        val checkTestDot = requireView().findViewById<CheckBox>(R.id.check_test_dot)
        // The checkbox is hidden, but the send output file click still reads it to decide whether
        // to skip the network check.
        checkTestDot.setIsVisible(false)

        // AOBRD drivers get neither the output file subtitle nor its button.
        if (UserData.driver.isAOBRD) {
            log("AOBRD driver. Hide Send Output File")
            requireView().findViewById<TextView>(R.id.subtitle3).setIsVisible(false)
            requireView().findViewById<MaterialButton>(R.id.send_output_file).setIsVisible(false)
        }

        val begin7DaysInspection =
            requireView().findViewById<MaterialButton>(R.id.begin_inspection)
        begin7DaysInspection.setOnClickListener {
            log("clicked Begin Inspection")
            NavHostFragment.findNavController(this).navigate(InspectionModuleFragmentDirections.actionInspectionModuleFragmentToInspection7DaysFragment())
        }

        val sendLogs = requireView().findViewById<MaterialButton>(R.id.send_logs)
        sendLogs.setOnClickListener {
            log("clicked Send Logs")
            NavHostFragment.findNavController(this).navigate(InspectionModuleFragmentDirections.actionInspectionModuleFragmentToSendLogsFragment())
        }

        val sendOutputFile = requireView().findViewById<MaterialButton>(R.id.send_output_file)
        sendOutputFile.setOnClickListener {
            log("clicked Send Output File")
            // A checked box shows the dialog directly, while an unchecked box shows it only
            // through doWithNetwork.
            if (requireView().findViewById<CheckBox>(R.id.check_test_dot).isChecked) {
                showSendOutputFileCommentDialog()
            } else {
                doWithNetwork {
                    showSendOutputFileCommentDialog()
                }
            }
        }

        viewModel.outputFileLiveData.observe(viewLifecycleOwner, Observer<Resource<FMCSAResponse>> {
            // Null and loading states are ignored, so the null written below also triggers this
            // observer but is filtered out here.
            if (it != null && it.isNotLoading) {
                setProgressDialogVisible(false)
                if (it.isError) {
                    showMessage(it.message)
                } else {
                    showMessage(R.string.output_file_sent)
                }
                // LiveData replays its last value to new observers, so clearing it stops the same
                // message from showing again when the view is recreated.
                viewModel.outputFileLiveData.value = null
            }
        })
    }

    override fun onInit() {
        super.onInit()
        viewModel = ViewModelProvider(this)[InspectionModuleViewModel::class.java]
    }

    private fun showSendOutputFileCommentDialog() {
        outputFileDialog = MaterialAlertDialogBuilder(requireContext())
            .setView(R.layout.input_text)
            .setTitle(R.string.output_file_comment)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.send) { dialog, _ ->
                val view = (dialog as AlertDialog).findViewById<TextInputEditText>(android.R.id.text1)
                // If the field is not found, the safe call yields null, and toString turns it into
                // the text "null".
                val comment = view?.text.toString()
                val loadingMessage = getString(R.string.sending_output_file)
                // The progress dialog stays up through the location fetch and the send, and the
                // outputFileLiveData observer hides it.
                setProgressDialogVisible(true, loadingMessage)
                // The comment is captured now, and the send waits until a location has been
                // delivered.
                fetchLocation {
                    viewModel.sendOutputFileToDot(it, comment = comment)
                }
            }
            .show()
    }
}
