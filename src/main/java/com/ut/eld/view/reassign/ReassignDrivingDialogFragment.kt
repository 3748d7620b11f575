/*
 * Builds the reassign dialog in code: a title, a radio group filled with the server's mutual
 * co-drivers for the event's day, and a reassign button. Picking a radio button stores that
 * co-driver in the view model, which enables the button; pressing it runs the view model's
 * reassign through doWithNetwork. The reassign state then disables the button while loading, shows
 * a toast on error, and on Done shows a toast and closes the dialog.
 */
package com.ut.eld.view.reassign

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.codriver.dto.NetworkMutualCoDriver
import app.event.model.DutyEvent
import com.google.android.material.button.MaterialButton
import com.ut.eld.AbsBindingDialogFragment
import com.ut.eld.R
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.shared.DateTimeUtil
import databinding.ReassignDrivingDialogBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import usecase.ReassignDrivingUseCase

/**
 * Gives a driving event to a co-driver: the drivers who drove the same vehicle that day are
 * offered; the picked one gets the event.
 */
class ReassignDrivingDialogFragment :
    AbsBindingDialogFragment<ReassignDrivingDialogBinding>(ReassignDrivingDialogBinding::inflate) {

    private val viewModel by viewModels<ReassignDrivingViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val coDrivers = RadioGroup(context)
        val reassign = MaterialButton(context).apply {
            setText(R.string.reassign)
            // Stays disabled until a co-driver is picked.
            isEnabled = false
            setOnClickListener { doWithNetwork { viewModel.reassign() } }
        }
        binding.content.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.reassign_driving_title) })
            addView(coDrivers)
            addView(reassign)
        })
        // Turns the button on whenever a picked co-driver is set.
        viewModel.coDriverObservable.observe(viewLifecycleOwner) { reassign.isEnabled = it != null }
        viewModel.reassignStateObservable.observe(viewLifecycleOwner) { state ->
            reassign.isEnabled = state != ReassignDrivingUseCase.State.Loading && viewModel.coDriverObservable.value != null
            when (state) {
                is ReassignDrivingUseCase.State.Done -> {
                    Toast.makeText(context, R.string.reassign_done, Toast.LENGTH_LONG).show()
                    // dismissAllowingStateLoss still closes the dialog if the result arrives after
                    // the state was saved.
                    dismissAllowingStateLoss()
                }
                is ReassignDrivingUseCase.State.Error ->
                    Toast.makeText(context, getString(R.string.reassign_failed, state.message), Toast.LENGTH_LONG).show()
                else -> Unit
            }
        }
        loadCoDrivers(coDrivers)
    }

    /** The picked co-driver is kept in the view model's saved state. */
    private fun loadCoDrivers(group: RadioGroup) {
        // The day is the event's date in the home terminal zone. At UTC-5, an event at 02:00 UTC
        // falls on the previous local day.
        val day = viewModel.event.time.withZone(DateTimeUtil.getHomeTerminalTimeZone()).toString("yyyy-MM-dd")
        viewLifecycleOwner.lifecycleScope.launch {
            // The request runs on IO. A response without data counts as a failure, and its message
            // is shown.
            val resource = withContext(Dispatchers.IO) { Resource.fromCall(RetrofitManager.getApi().getMutualCoDrivers(day)) }
            if (resource.data == null) {
                Toast.makeText(group.context, getString(R.string.reassign_failed, resource.message), Toast.LENGTH_LONG).show()
                return@launch
            }
            val coDrivers = resource.data?.coDrivers.orEmpty()
                .map { NetworkMutualCoDriver(it.id, listOfNotNull(it.firstName, it.lastName).joinToString(" ")) }
            // With no co-drivers a note is shown instead, and the button stays disabled because
            // nothing can be picked.
            if (coDrivers.isEmpty()) {
                group.addView(TextView(group.context).apply { setText(R.string.reassign_no_co_driver) })
            }
            coDrivers.forEach { coDriver ->
                group.addView(RadioButton(group.context).apply {
                    text = coDriver.fullName
                    // The cast relies on the view model exposing a MutableLiveData; the click
                    // writes the pick straight into it.
                    setOnClickListener { (viewModel.coDriverObservable as MutableLiveData).value = coDriver }
                })
            }
        }
    }

    companion object {
        private const val TAG = "ReassignDrivingDialogFragment"

        fun show(fm: FragmentManager, event: DutyEvent) {
            // The tag check keeps a second dialog from opening while one is already shown.
            if (fm.findFragmentByTag(TAG) == null) {
                // bundleOf accepts the event only if DutyEvent is Parcelable or Serializable;
                // otherwise it throws.
                ReassignDrivingDialogFragment().apply { arguments = bundleOf("arg-driving-event" to event) }.show(fm, TAG)
            }
        }
    }
}
