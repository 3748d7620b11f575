/*
 * Shows a screen where the user types an email address and sends logs to it through
 * SendLogsViewModel. The button handler trims and checks the address. It then either shows an
 * error on the input layout or calls sendLogs. The observer registered in onInflated updates the
 * progress bar and inputs for each Resource, and on success leaves the screen.
 */
package com.ut.eld.view.inspection.sendlogs

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import androidx.viewbinding.ViewBinding
import com.ut.eld.AbsFragment
import com.ut.eld.R
import com.ut.eld.api.Resource
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.setIsVisible
import com.ut.eld.shared.KeyboardUtils
import com.ut.eld.shared.Validator

class SendLogsFragment : AbsFragment<ViewBinding>() {


    // region: Variables

    private lateinit var viewModel: SendLogsViewModel

    // endregion: Variables


    // region: Initializations

    override fun getLayout(): Int {
        return R.layout.fragment_send_logs
    }

    override fun onInflated() {
        super.onInflated()

        initToolbar()

        requireView().findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.send_logs)
        requireView().findViewById<MaterialButton>(R.id.send_logs).setOnClickListener {
            doWithNetwork {
                // Clears the previous error first, so a corrected address does not keep showing an
                // old message.
                requireView().findViewById<TextInputLayout>(R.id.til_email).error = ""
                val email = requireView().findViewById<AppCompatEditText>(R.id.edt_email).text.toString().trim()
                // Empty and badly formed addresses get different messages, and sendLogs is called
                // only for a non-empty, valid address.
                if (email.isEmpty()) {
                    log("email is empty")
                    requireView().findViewById<TextInputLayout>(R.id.til_email).error = getString(R.string.empty_email)
                } else {
                    if (Validator.isEmailValid(email)) {
                        viewModel.sendLogs(email)
                    } else {
                        log("email is invalid")
                        requireView().findViewById<TextInputLayout>(R.id.til_email).error = getString(R.string.invalid_email_address)
                    }
                }
            }
        }

        viewModel.sendLogsLiveData.observe(this) { res: Resource<BaseEldResponse> ->
            requireView().findViewById<ProgressBar>(R.id.progress).setIsVisible(res.isLoading)

            // While loading, the form is dimmed to 35% opacity and the email field and button are
            // disabled, which blocks a second send until a result arrives.
            requireView().findViewById<LinearLayout>(R.id.container).alpha = if (res.isLoading) 0.35f else 1f
            requireView().findViewById<TextInputLayout>(R.id.til_email).isEnabled = res.isNotLoading
            requireView().findViewById<MaterialButton>(R.id.send_logs).isEnabled = res.isNotLoading

            // On success, the trailing block passed to showMessage hides the keyboard and goes
            // back. On error, only the message is shown and the form becomes usable again.
            if (res.isSuccessfull) showMessage(R.string.logs_sent) {
                KeyboardUtils.hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.edt_email))
                requireActivity().onBackPressed()
            } else if (res.isError) showMessage(res.message)
        }
    }

    override fun onInit() {
        super.onInit()

        // viewModel is lateinit, so this must run before the observer in onInflated reads it, or
        // that access throws UninitializedPropertyAccessException.
        viewModel = ViewModelProvider(this).get(SendLogsViewModel::class.java)
    }

    // endregion: Initializations
}
