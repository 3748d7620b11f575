/*
 * Shows a dialog that takes an email address and asks its view model to send logs there. While the
 * field changes, isEmailValid checks the address and enables or disables Send. The dialog then
 * follows the view model's states: Loading hides the form and blocks cancelling, Success shows a
 * done mark and closes after the view model's delay, and Error brings the form back and shows a
 * toast. A static flag in the companion stops show from opening a second copy while one is on
 * screen.
 */
package com.ut.eld.view.inspection.module

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.ut.eld.AbsBindingDialogFragment
import com.ut.eld.R
import databinding.DialogSendLogsBinding
import com.ut.eld.shared.SimpleTextWatcher
import com.ut.eld.shared.Validator
import com.ut.eld.shared.hideKeyboard
import com.ut.eld.view.inspection.usecase.logs.SendLogsState
import kotlinx.coroutines.launch

class SendLogsDialogFragment : AbsBindingDialogFragment<DialogSendLogsBinding>(DialogSendLogsBinding::inflate) {

    /**
     * Scoped to this fragment, so the view model and its state survive configuration changes
     * together with the dialog.
     */
    internal val viewModel by viewModels<SendLogsDialogViewModel>()

    /**
     * Read from the field each time it is used, with surrounding spaces removed; for example "  "
     * becomes empty.
     */
    private val email: String get() = binding.etEmail.text.toString().trim()

    private fun initBinding() {
        binding.btnCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        binding.btnSend.setOnClickListener {
            doWithNetwork {
                viewModel.sendLogs(email, requireContext())
            }
        }
    }

    /**
     * Checks the address on every edit, so the error text and the Send button stay in step with
     * what was typed.
     */
    private val emailWatcher = object : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            isEmailValid()
        }
    }

    /**
     * Checks the empty case before the format check, so blank input shows the empty-email message
     * and not the invalid-address one. An empty error string means the address is valid: it clears
     * the field error and gives Send full opacity and enables it. Any other result sets Send to
     * 0.5 alpha and disables it.
     */
    internal fun isEmailValid(): Boolean {
        val error = when {
            email.isEmpty() -> {
                getString(R.string.empty_email)
            }

            !Validator.isEmailValid(email) -> {
                getString(R.string.invalid_email_address)
            }

            else -> {
                ""
            }
        }
        binding.tilEmail.error = error
        binding.btnSend.alpha = if (error.isEmpty()) 1.0f else 0.5f
        binding.btnSend.isEnabled = error.isEmpty()
        return error.isEmpty()
    }

    private fun observeViewModel() {
        // Uses viewLifecycleOwner so the observer stops when the dialog's view is destroyed and is
        // not added twice.
        viewModel.sendLogsObservable.observe(viewLifecycleOwner) { state ->
            if (state is SendLogsState.Loading) {
                setIsLoading(true)
            }
            // Success keeps the form hidden from the earlier Loading state and replaces the
            // spinner with the done icon and the sent message.
            if (state is SendLogsState.Success) {
                setIsSuccess()
                // Launched in the fragment's lifecycleScope, so the wait is cancelled if the
                // fragment is destroyed before dismiss runs.
                lifecycleScope.launch {
                    viewModel.delay3sec {
                        dismiss()
                    }
                }
            } else if (state is SendLogsState.Error) {
                setIsLoading(false)
                Toast.makeText(requireContext(), state.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setIsLoading(isLoading: Boolean) {
        // The dialog cannot be cancelled while sending, so a send in progress is not cut off by a
        // back press or an outside tap.
        dialog?.setCancelable(!isLoading)
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.tvLoadingMessage.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.title.visibility = if (!isLoading) View.VISIBLE else View.GONE
        binding.tilEmail.visibility = if (!isLoading) View.VISIBLE else View.GONE
        binding.btns.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    private fun setIsSuccess() {
        hideKeyboard(binding.etEmail)
        binding.ivDone.visibility = View.VISIBLE
        binding.tvLoadingMessage.setText(R.string.logs_sent)
        binding.progressBar.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared only when the dialog is really going away; during a rotation the
        // dialog is recreated and is still on screen.
        if (activity?.isChangingConfigurations != true) isShowing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBinding()
        observeViewModel()
    }

    override fun onPause() {
        super.onPause()
        // Removed here and added back in onResume, so the watcher is attached only while the
        // dialog is resumed and never twice.
        binding.etEmail.removeTextChangedListener(emailWatcher)
    }

    override fun onResume() {
        super.onResume()
        binding.etEmail.addTextChangedListener(emailWatcher)
    }

    companion object {
        /**
         * Lives in the companion, so one flag is shared by all instances; it blocks a second
         * dialog when the button is tapped again quickly.
         */
        private var isShowing = false

        fun show(fragmentManager: FragmentManager) {
            if (isShowing) return
            isShowing = true
            SendLogsDialogFragment().show(fragmentManager, "SendLogsDialogFragment")
        }
    }
}
