/*
 * Shows a confirmation dialog that asks the view model to check out and reacts to its check state.
 * The companion show() sets a static flag so only one instance is open at a time, and onDestroy
 * clears it. While the state is Loading, the dialog cannot be cancelled and shows progress in
 * place of the message and buttons. Success dismisses the dialog.
 */
package com.ut.eld.view.burger.check

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.ut.eld.AbsBindingDialogFragment
import databinding.DialogCheckOutBinding

class CheckOutDialogFragment :
    AbsBindingDialogFragment<DialogCheckOutBinding>(DialogCheckOutBinding::inflate) {

    private val viewModel by viewModels<CheckStateDialogViewModel>()

    companion object {
        // Guards against stacking several instances of the dialog
        private var isShowing = false
        fun show(fragmentManager: FragmentManager) {
            // A second call while the flag is set returns without showing anything.
            if (isShowing) return
            isShowing = true
            CheckOutDialogFragment().show(
                fragmentManager,
                "CheckOutDialogFragment"
            )
        }
    }

    private fun initBinding() {
        binding.btnCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        binding.btnCheckOut.setOnClickListener {
            viewModel.checkOut()
        }
    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner so the observer is removed when the dialog's view is
        // destroyed.
        viewModel.checkState.observe(viewLifecycleOwner) { state ->
            setIsLoading(state is CheckUiState.Loading)
            // Only Success acts here; other states affect just the loading visuals set above.
            when (state) {
                is CheckUiState.Success -> dismissAllowingStateLoss()
                else -> {
                    // no-op
                }
            }
        }
    }

    private fun setIsLoading(isLoading: Boolean) {
        // Stops back or outside taps from dismissing the dialog while a check-out is running.
        dialog?.setCancelable(!isLoading)
        binding.tvLoadingMessage.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.message.visibility = if (!isLoading) View.VISIBLE else View.GONE
        binding.btns.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a configuration change the fragment manager restores the dialog, so the flag stays
        // set; otherwise it is reset so show() can open a new one.
        if (activity?.isChangingConfigurations != true) isShowing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBinding()
        observeViewModel()
    }
}
