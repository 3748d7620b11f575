/*
 * Dialog that offers to sign a date whose signature is missing. show stores the date in the
 * fragment arguments. Sign launches the certification signature activity for that date, and the
 * dialog closes only when that activity returns Ok. Cancel closes it at once.
 */
package com.ut.eld.view.editRequests

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.ut.eld.AbsBindingDialogFragment
import com.ut.eld.view.Loggable
import com.ut.eld.view.certification.CertificationSignatureActivity
import com.ut.eld.view.certification.DateToBeCertified
import databinding.DialogSignatureMissingBinding

class SignatureMissingDialogFragment : AbsBindingDialogFragment<DialogSignatureMissingBinding>(
    DialogSignatureMissingBinding::inflate
), Loggable {

    /**
     * Registered as a property initializer because the Activity Result API needs registration
     * before the fragment is started. Any result other than Ok leaves the dialog open.
     */
    private val signContract = registerForActivityResult(
        CertificationSignatureActivity.CertifyDatesContract()
    ) { result ->

        if (result is CertificationSignatureActivity.ActivityResult.Ok) {
            // Dismissing with state loss allowed avoids an IllegalStateException if the result
            // arrives after state was saved.
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {

            btnCancel.setOnClickListener {
                dismissAllowingStateLoss()
            }

            btnSign.setOnClickListener {
                // Missing arguments or a missing key give an empty string, and then the click does
                // nothing.
                val date = arguments?.getString(KEY_DATE).orEmpty()
                if (date.isNotEmpty()) {
                    log("DATE $date")
                    signContract.launch(arrayListOf(DateToBeCertified(date)))
                }
            }
        }
    }

    companion object {
        /**
         * The date goes into the arguments bundle, so it survives when the system recreates the
         * fragment.
         */
        fun show(fm: FragmentManager, dateKey: String) {
            SignatureMissingDialogFragment().apply {
                arguments = bundleOf(KEY_DATE to dateKey)
            }.show(fm, "SignatureMissingDialogFragment")
        }

        private const val KEY_DATE = "key_date"
    }
}
