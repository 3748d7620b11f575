/*
 * Builds the inspection menu, where each card starts one action. The output-file card opens a
 * dialog, the 7-day card pushes a PDF inspection screen, and the other two cards send an email
 * with either logs only or logs and trips. Every send action goes through doWithNetwork, and the
 * output-file card is hidden for team drivers.
 */
package com.ut.eld.view.inspection.module

import android.view.View
import com.ut.eld.AbsFragment
import com.ut.eld.data.UserData
import databinding.FragmentInspectionModuleBinding
import com.ut.eld.loadFragment
import com.ut.eld.view.inspection.pdfinspection.Inspection7DaysFragment

class InspectionModuleFragment : AbsFragment<FragmentInspectionModuleBinding>(FragmentInspectionModuleBinding::inflate) {

    override fun onInflated() {
        super.onInflated()

        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // The click listener below is still set, but a GONE card cannot be tapped, so team drivers
        // never reach the output-file dialog.
        if (UserData.driver.isTeamDriver()) {
            binding.cardSendOutputFile.visibility = View.GONE
        }
        binding.cardSendOutputFile.setOnClickListener {
            doWithNetwork {
                // The child fragment manager ties the dialog to this fragment rather than to the
                // host activity.
                SendOutputFileDialogFragment.show(childFragmentManager)
            }
        }

        binding.cardInspection7Days.setOnClickListener {
            context?.loadFragment(Inspection7DaysFragment.newInstance(), true)
        }

        // This card and the next one differ only in the CSVType given to sendEmail.
        binding.cardAction2.setOnClickListener {
            doWithNetwork {
                sendEmail(CSVType.LOGS_ONLY)
            }
        }

        binding.cardAction3.setOnClickListener {
            doWithNetwork {
                sendEmail(CSVType.LOGS_AND_TRIPS)
            }
        }
    }

    companion object {
        fun newInstance(): InspectionModuleFragment {
            return InspectionModuleFragment()
        }
    }

}
