/*
 * A confirmation dialog for the adverse driving conditions exception. Its OK button logs an
 * AdverseDrivingConditions event at the time use case's current time, on the IO dispatcher. On
 * success it has HosService count the hours again; any other result shows a toast. show adds the
 * dialog only when no fragment with its tag exists, so repeated taps open one dialog.
 */
package com.ut.eld.view.tab.log

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.rules.HosService
import duty.DutyStatus
import eventsusecase.LogEldEventUseCase.LogEldEventResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks whether the driver uses the adverse driving conditions exception; on yes the event is
 * recorded now and today's hours of service are counted again with it.
 */
class AdcDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.adverse_driving_conditions)
            .setMessage(R.string.adc_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ -> logAdverseDriving() }
            .create()

    private fun logAdverseDriving() {
        val activity = requireActivity()
        val app = activity.application as App
        // The work runs in the activity's scope. That scope outlives this dialog, which closes
        // when its button is pressed, so the logging and the recount still finish.
        activity.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                app.logEldEventUseCase.logEvent(DutyStatus.AdverseDrivingConditions, app.timeUseCase.now())
            }
            // Any result other than LogEldEventSuccess counts as a failure here and leaves the
            // hours as they were.
            if (result is LogEldEventResult.LogEldEventSuccess) {
                HosService.calculateAfterAdverseDriving(app)
            } else {
                Toast.makeText(app, R.string.adc_not_logged, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        private const val TAG = "AdcDialogFragment"

        fun show(fm: FragmentManager) {
            // The tag check also covers a dialog the FragmentManager restored after a
            // configuration change.
            if (fm.findFragmentByTag(TAG) == null) AdcDialogFragment().show(fm, TAG)
        }
    }
}
