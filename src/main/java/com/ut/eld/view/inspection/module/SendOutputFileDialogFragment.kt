/*
 * Collects a comment and a delivery channel, asks the view model to send the output file, and
 * switches the dialog between form, loading, success and error layouts as the state stream
 * changes. The comment validator enables or disables the send button. A companion flag shared by
 * all instances stops show() from adding a second copy while one exists.
 */
package com.ut.eld.view.inspection.module

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.AbsBindingDialogFragment
import com.ut.eld.NotesFieldChecker
import com.ut.eld.R
import com.ut.eld.data.UserData
import databinding.DialogSendOutputFileBinding
import com.ut.eld.shared.hideKeyboard
import com.ut.eld.view.inspection.usecase.file.SendOutputFileToDotState
import kotlinx.coroutines.launch

class SendOutputFileDialogFragment : AbsBindingDialogFragment<DialogSendOutputFileBinding>(DialogSendOutputFileBinding::inflate), NotesFieldChecker {
    private val viewModel: SendOutputFileDialogViewModel by viewModels()

    /**
     * Read from the field on every access and trimmed, so leading and trailing spaces are never
     * sent.
     */
    private val comment get() = binding.tedComment.text.toString().trim()
    /**
     * Stays WebService when the send-via section is hidden, because no radio change can then
     * happen.
     */
    private var sendViaType: SendViaType = SendViaType.WebService

    private fun initBinding() {
        setupNotesFieldValidator(
            binding.tilComment,
            binding.tedComment,
            doubleCheck = false,
            canBeAlphaNumericOnlyWithAllowedCharacters = true,
        ) { isValid ->
            binding.btnSend.setEnabled(isValid)
            binding.btnSend.setAlpha(if (isValid) 1.0f else 0.5f)
        }

        // Hidden for drivers whose isSendViaHidden() is true, and the send then uses the default
        // type.
        binding.sendViaContainer.setVisibility(if (!UserData.driver.isSendViaHidden()) View.VISIBLE else View.GONE)
        binding.sendViaGroup.setOnCheckedChangeListener { _, checkId ->
            sendViaType = when (checkId) {
                R.id.rb_via_email -> SendViaType.Email
                R.id.rb_via_web_service -> SendViaType.WebService
                // Any other id keeps the current choice
                else -> return@setOnCheckedChangeListener
            }
        }

        binding.btnCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        binding.btnSend.setOnClickListener {
            viewModel.sendOutputFileToDot(comment, sendViaType)
        }
    }

    private fun observeViewModel() {
        viewModel.sendOutputFileToDotObservable.observe(viewLifecycleOwner) {
            if (it is SendOutputFileToDotState.Loading) {
                setIsLoading(true)
            }
            if (it is SendOutputFileToDotState.Success) {
                setIsSuccess()
                // Dismissal is launched in the fragment's lifecycleScope, so it does not run once
                // that scope has been cancelled.
                lifecycleScope.launch {
                    dismissAllowingStateLoss()
                }
            } else if (it is SendOutputFileToDotState.Error) {
                // Restores the title, comment field and buttons so the user can retry, and the
                // typed comment is kept.
                setIsLoading(false)
                Toast.makeText(requireContext(), it.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setIsLoading(isLoading: Boolean) {
        // The dialog cannot be cancelled while a send is in progress.
        dialog?.setCancelable(!isLoading)
        binding.tvLoadingMessage.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
        binding.title.setVisibility(if (!isLoading) View.VISIBLE else View.GONE)
        binding.progressBar.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
        binding.tilComment.setVisibility(if (!isLoading) View.VISIBLE else View.GONE)
        binding.btns.setVisibility(if (isLoading) View.GONE else View.VISIBLE)
    }

    private fun setIsSuccess() {
        // Keeps the loading message visible from the Loading state and reuses it for the sent text
        // shown next to the done icon.
        hideKeyboard(binding.tedComment)
        binding.ivDone.setVisibility(View.VISIBLE)
        binding.progressBar.setVisibility(View.GONE)
        binding.tvLoadingMessage.setText(R.string.output_file_sent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBinding()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After a configuration change the fragment manager recreates the dialog, so the flag
        // stays set and show() does not add a duplicate.
        if (activity?.isChangingConfigurations != true) isShowing = false
    }

    companion object {
        /**
         * Guard shared across all instances, set in show() and cleared only in onDestroy.
         */
        private var isShowing: Boolean = false

        fun show(fragmentManager: FragmentManager) {
            if (!isShowing) {
                isShowing = true
                SendOutputFileDialogFragment().show(fragmentManager, "SendOutputFileDialogFragment")
            }
        }
    }
}
