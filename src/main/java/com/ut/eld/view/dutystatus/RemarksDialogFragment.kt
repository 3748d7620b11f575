package com.ut.eld.view.dutystatus

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ut.eld.R

/**
 * Picker of the usual on-duty remarks. The picked remark goes back as a fragment result on the
 * manager the dialog was shown with, under the request key, in the bundle's entry of that key.
 */
class RemarksDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val requestKey = requireArguments().getString(ARG_REQUEST_KEY).orEmpty()
        val remarks = resources.getStringArray(R.array.on_duty_remarks)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.remarks)
            .setItems(remarks) { _, which ->
                parentFragmentManager.setFragmentResult(requestKey, bundleOf(requestKey to remarks[which]))
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"

        fun show(fm: FragmentManager, requestKey: String) {
            val dialog = RemarksDialogFragment()
            dialog.arguments = bundleOf(ARG_REQUEST_KEY to requestKey)
            dialog.show(fm, RemarksDialogFragment::class.java.simpleName)
        }
    }
}
