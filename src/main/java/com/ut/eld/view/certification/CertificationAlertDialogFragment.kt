/*
 * Shows a dialog that cannot be cancelled and walks through the dates that need re-certification,
 * one at a time, driven by CertificationRequiredDialogViewModel's state. A Date state fills in the
 * message, and an Empty state closes the dialog. "Not ready" asks the view model for the next
 * date. Signing clears the current date and sends the selected date to the parent FragmentManager
 * under the request key given to show.
 */
package com.ut.eld.view.certification

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.ut.eld.AbsBindingDialogFragment
import com.ut.eld.R
import databinding.RecertificationAlertDialogBinding

class CertificationAlertDialogFragment : AbsBindingDialogFragment<RecertificationAlertDialogBinding>(RecertificationAlertDialogBinding::inflate) {
    private val viewModel by viewModels<CertificationRequiredDialogViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment flag and the dialog itself are both set non-cancelable, so back presses and
        // outside taps leave it open; it closes through the sign button or an Empty state.
        isCancelable = false
        return super.onCreateDialog(savedInstanceState).apply {
            setCancelable(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.stateObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is CertificationRequiredDialogViewModel.State.Date -> {
                    binding.message.text = getString(R.string.dialog_re_certify_message, state.dateFormatted)
                }
                is CertificationRequiredDialogViewModel.State.Empty -> dismissAllowingStateLoss()
                else -> Unit
            }
        }
        // Runs after the observer is attached, so the first pending date is rendered, or the
        // dialog closes if there is none.
        viewModel.checkHasNextDate()
        binding.notReadyButton.setOnClickListener {
            viewModel.moveToNextDate()
        }

        binding.signButton.setOnClickListener {
            // The state is read at click time, and a result is posted only for a Date state; any
            // other state just closes the dialog.
            val state = viewModel.stateObservable.value
            if (state is CertificationRequiredDialogViewModel.State.Date) {
                viewModel.clearCurrentDate()
                // If no request key was passed, the result goes out under an empty key.
                parentFragmentManager.setFragmentResult(arguments?.getString(ARG_RC, "") ?: "",
                        bundleOf(EXTRA_DATE to state.dateSelected))
            }
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "CertificationRequiredDialogFragment"
        private const val ARG_DATE = "ARG_DATE"
        private const val ARG_RC = "ARG_RC"
        const val EXTRA_DATE = "EXTRA_DATE"

        fun show(fm: FragmentManager, date: String, requestKey: String) {
            // The tag check keeps a second copy from stacking while one is already attached.
            if (fm.findFragmentByTag(TAG) == null) {
                CertificationAlertDialogFragment()
                    .apply {
                        arguments = bundleOf(
                            ARG_DATE to date,
                            ARG_RC to requestKey
                        )
                    }
                    .show(fm, TAG)
            }
        }
    }
}
