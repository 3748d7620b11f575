/*
 * Shows an alert dialog with one text field and returns the entered comment through the Fragment
 * Result API. Show adds at most one dialog under its tag and stores the caller's request key in
 * the arguments. The OK click checks the text with isNotesOk, and only then posts the trimmed
 * comment on the parent fragment manager and dismisses. The caller listens for that key and reads
 * the text from the result bundle with getResult.
 */
package com.ut.eld.view.editRequests.claim

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.NotesFieldChecker
import com.ut.eld.R

/**
 * Asks the driver why a driving is rejected. The comment (an annotation, 4 to 60 characters) is
 * handed back under the request key given to [show]; read it with [getResult].
 */
class CommentDialogFragment : DialogFragment(), NotesFieldChecker {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val comment = TextInputEditText(context)
        val layout = TextInputLayout(context).apply {
            hint = getString(R.string.comment)
            addView(comment)
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.comment_required)
            .setView(layout)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, null)
            .create().apply {
                // The dialog stays open until the comment is acceptable.
                setOnShowListener {
                    // The button's listener is replaced after the dialog is shown, because a
                    // listener set through the builder dismisses the dialog on every click, valid
                    // or not.
                    getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                        if (isNotesOk(layout, comment)) {
                            parentFragmentManager.setFragmentResult(
                                requireArguments().getString(ARG_REQUEST_KEY).orEmpty(),
                                bundleOf(EXTRA_COMMENT to comment.text.toString().trim())
                            )
                            dismiss()
                        }
                    }
                }
            }
    }

    companion object {
        private const val TAG = "CommentDialogFragment"
        private const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"
        private const val EXTRA_COMMENT = "EXTRA_COMMENT"

        fun show(requestKey: String, fm: FragmentManager) {
            // A second call while the dialog is showing, such as a double tap, is ignored.
            if (fm.findFragmentByTag(TAG) == null) {
                CommentDialogFragment().apply { arguments = bundleOf(ARG_REQUEST_KEY to requestKey) }.show(fm, TAG)
            }
        }

        /**
         * Null when the bundle holds no comment under this dialog's key.
         */
        fun getResult(result: Bundle): String? = result.getString(EXTRA_COMMENT)
    }
}
