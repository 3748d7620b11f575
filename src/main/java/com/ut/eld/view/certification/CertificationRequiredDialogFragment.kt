/*
 * Prompts the user to re-certify logs for dates queued in the shared UserData.datesToRemakeSign
 * collection, showing one date at a time. checkAndShow opens the dialog for the first queued date.
 * Each date, once shown, is removed from the queue, so "not ready" steps through the remaining
 * dates until the queue is empty. Signing hands the current date to the host activity through
 * OnReCertificationDialogClickListener.
 */
package com.ut.eld.view.certification

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import com.ut.eld.AbsLogoffActivity
import com.ut.eld.R
import com.ut.eld.data.UserData
import com.ut.eld.shared.ElddDialogFragment
import com.ut.eld.view.Loggable
import org.joda.time.DateTime

class CertificationRequiredDialogFragment : ElddDialogFragment(), Loggable {
    /**
     * Implemented by the host activity, which receives the date string on screen when Sign is
     * tapped.
     */
    interface OnReCertificationDialogClickListener {
        fun onReCertify(dateKey: String)
    }

    private lateinit var date : String
    /**
     * Set only when the attaching context implements the interface, so in any other host Sign just
     * dismisses.
     */
    private var listener: OnReCertificationDialogClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnReCertificationDialogClickListener)
            listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The date key comes from the argument that checkAndShow puts in the bundle.
        date = requireArguments().getString(ARG_DATE) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_recertification_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The shown date is removed at once, so the queue holds only dates not yet displayed. The
        // message renders the date as an abbreviated month and a two-digit day.
        UserData.datesToRemakeSign.remove(date)
        view.findViewById<TextView>(R.id.tv_msg).text = getString(R.string.dialog_re_certify_message, DateTime.parse(date).toString("MMM dd"))

        view.findViewById<MaterialButton>(R.id.not_ready).setOnClickListener {
            // Moves on to the next queued date and removes it too. With dates A, B and C queued,
            // the dialog opens on A, two taps show B and then C, and a third tap dismisses.
            if (UserData.datesToRemakeSign.isNotEmpty()) {
                date = UserData.datesToRemakeSign.first()
                UserData.datesToRemakeSign.remove(date)
                view.findViewById<TextView>(R.id.tv_msg).text = getString(R.string.dialog_re_certify_message, DateTime.parse(date).toString("MMM dd"))
            } else {
                dismiss()
            }
        }
        view.findViewById<MaterialButton>(R.id.sign).setOnClickListener {
            // The listener gets whichever date is currently displayed, which may have changed
            // through Not ready.
            dismiss()
            listener?.onReCertify(date)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back or an outside tap also removes the current date from the queue.
        UserData.datesToRemakeSign.remove(date)
    }

    companion object {
        private const val ARG_DATE = "ARG_DATE"

        fun checkAndShow(activity: FragmentActivity) {
            if (UserData.datesToRemakeSign.isNotEmpty()) {
                if (activity is AbsLogoffActivity) {
                    // Returns without showing anything while the activity reports other dialogs,
                    // and leaves the queue untouched so a later call can still show it.
                    if (activity.isShowingDialogs())
                        return
                }
                // Only the first date goes into the arguments; the rest are reached through Not
                // ready.
                val s = UserData.datesToRemakeSign.first()
                val fragment = CertificationRequiredDialogFragment()
                val bundle = Bundle()
                bundle.putString(ARG_DATE, s)
                fragment.arguments = bundle
                fragment.show(activity.supportFragmentManager, CertificationRequiredDialogFragment::class.java.simpleName)
            }
        }
    }
}
