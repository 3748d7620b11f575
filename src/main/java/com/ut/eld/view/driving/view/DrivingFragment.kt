/*
 * Renders the driving screen: the hours-of-service day view, clock, warnings list, device
 * connection and truck motion indicators, and the duty-status button. onInflated sets up the list
 * and click handlers, then subscribes to the DrivingViewModel observables with viewLifecycleOwner,
 * so emissions reach the views only while the fragment's view exists. Each observer passes its
 * value to a small setter that picks texts, colors and icons.
 */
package com.ut.eld.view.driving.view

import connection.ConnectionState
import device.MdIndicatorsViewHelper
import android.os.Build
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.ut.eld.AbsFragment
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.api.model.HosWarning
import com.ut.eld.data.UserData
import com.ut.eld.isOrientationHorizontal
import com.ut.eld.loadFragment
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.NightModeManager
import com.ut.eld.shared.SoundUtil
import com.ut.eld.view.dutystatus.create.ChangeStatusFragment
import com.ut.eld.view.md.MdEventListDialogFragment
import databinding.FragmentDrivingBinding
import truck.TruckMotionState
import duty.DutyStatus

class DrivingFragment : AbsFragment<FragmentDrivingBinding>(FragmentDrivingBinding::inflate) {

    /**
     * Lazy, so orientation is read on first use; a null context counts as not horizontal.
     */
    private val warningsListAdapter: HosWarningsListAdapter by lazy {
        HosWarningsListAdapter(context?.isOrientationHorizontal() == true)
    }

    private val viewModel: DrivingViewModel by viewModels()

    private fun refreshWarnings(items: List<HosWarning>) {
        // The count is compared before refresh, because afterwards they always match; a same-sized
        // list with different warnings refreshes without a sound.
        if (warningsListAdapter.itemCount != items.size) SoundUtil.play(requireContext())
        warningsListAdapter.refresh(items)
    }

    private fun setConnectionState(state: ConnectionState) {
        binding.connectionStateView.setDeviceState(state)
        // The vehicle name is colorPrimary only for Connected; every other state turns it red.
        binding.tvVehicle.setTextColor(ContextCompat.getColor(
            requireContext(),
            when(state) {
                ConnectionState.Connected -> R.color.colorPrimary
                else -> R.color.red
            }
        ))
    }

    private fun setTruckState(state: TruckMotionState) {
        // Returns early when the fragment is not attached to an activity, so no views are touched.
        if(!isAdded) return

        binding.btnDriving.setTruckState(state)
        binding.tvMotionState.setText(when (state) {
            TruckMotionState.IN_MOTION -> R.string.in_motion
            else -> R.string.idle
        })
        binding.ivMotionState.setImageResource(when (state) {
            TruckMotionState.IN_MOTION -> R.drawable.ic_in_motion
            else -> R.drawable.ic_idle
        })
    }

    private fun setupErrorsList() {
        // Horizontal list in landscape, vertical otherwise
        val orientation = LinearLayoutManager.VERTICAL xor (if (context?.isOrientationHorizontal() == true) 1 else 0)
        // The orientation comes from VERTICAL (1) xor 1 = 0, which is HORIZONTAL in landscape, and
        // 1 xor 0 = 1, which stays VERTICAL.
        val layoutManager = LinearLayoutManager(context, orientation, false)
        binding.btnNightMode.setOnClickListener {
            activity?.let {
                NightModeManager.toggleNightMode(it)
                // The App-wide flag is set only when an activity exists, together with the toggle.
                App.shouldRecreateBottomActivity = true
            }
        }
        binding.rvWarnings.layoutManager = layoutManager
        binding.rvWarnings.adapter = warningsListAdapter
    }

    override fun log(msg: String) {
        // Prefixes every message so this screen's log lines can be told apart.
        super.log("[DRIVING] : " + msg)
    }

    override fun onInflated() {
        super.onInflated()
        setupErrorsList()

        val mdIndicatorsViewHelper = MdIndicatorsViewHelper(binding.ivMd)

        // Applies on API 24 and lower only; the radius value is in pixels.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            binding.cardView.radius = 8f
        }

        // Read once at inflation and not refreshed by any observer here.
        binding.tvVehicle.text = UserData.currentVehicle.name()

        binding.btnDriving.setOnClickListener {
            // Opens the status change screen preset to DutyOn and adds it to the back stack, so
            // Back returns here.
            context?.loadFragment(
                ChangeStatusFragment::class,
                ChangeStatusFragment.newBundle(DutyStatus.DutyOn, false),
                addToBackStack = true
            )
        }

        binding.ivMd.setOnClickListener { MdEventListDialogFragment.show(parentFragmentManager) }

        viewModel.hosValuesObservable.observe(viewLifecycleOwner) { hosValues ->
            log("hos values changed $hosValues")
            binding.tvClock.text = DateTimeUtil.getHomeTimeStringForClock()
            // The clock updates on every emission, even a null one; the day view updates only for
            // non-null values.
            hosValues?.let {
                binding.hosDayView.setDay(
                    hosValues,
                    app.hosCalculatorManager.currentRuleSet(),
                    app.hosCalculatorManager.currentCycle()
                )
            }
        }

        viewModel.warningsObservable.observe(viewLifecycleOwner) { items ->
            log("[OBSERVE_WARNINGS]: $items")
            if (items != null) {
                refreshWarnings(items)
            }
        }

        viewModel.currentEventObservable.observe(viewLifecycleOwner) { event ->
            log("current event - ${event?.dutyStatus()}")
            // With no current event the button shows Undefined.
            binding.btnDriving.setTitle(event?.dutyStatus() ?: DutyStatus.Undefined)
        }

        viewModel.currentConnectionStateObservable.observe(viewLifecycleOwner) { state ->
            log("current connection state - $state")
            setConnectionState(state)
        }

        viewModel.truckStateObservable.observe(viewLifecycleOwner) { state ->
            log("current motion state - $state")
            setTruckState(state)
        }

        viewModel.mdIconObservable.observe(viewLifecycleOwner) {
            mdIndicatorsViewHelper.showIndicators(it)
        }
    }

    /**
     * Resets the time use case, then shows a short toast; requireContext throws if the fragment is
     * detached.
     */
    private val onResetTimeListener = {
        app.timeUseCase.reset()
        Toast.makeText(requireContext(), "Did reset time source values", Toast.LENGTH_SHORT).show()
    }

    companion object {
        fun newInstance() = DrivingFragment()
    }
}
