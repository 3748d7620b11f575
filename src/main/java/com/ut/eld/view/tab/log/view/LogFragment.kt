/*
 * Shows one selected day's hours-of-service log: duty-status controls, a violations list, an event
 * list, a time chart and an edit-requests counter. onInflated binds click listeners and subscribes
 * to LogFragmentViewModel LiveData, and each update is pushed into an adapter, hosLayout or the
 * chart. State shared across the activity, such as the selected violation position, the day key
 * and the previous network state, lives in the activity-scoped MainViewModel. Edit requests are
 * fetched again on each resume, on FCM payloads with certain keys, when the network comes back
 * after a disconnect, and when the activity calls onFetchItemsToClaim. That activity callback is
 * registered in onResume and cleared in onPause, so only a resumed fragment gets it.
 */
package com.ut.eld.view.tab.log.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.ut.eld.NetworkState
import com.ut.eld.R
import com.ut.eld.SinglePaneActivity
import com.ut.eld.chart.TimeChart
import com.ut.eld.data.UserData
import databinding.FragmentLogBinding
import com.ut.eld.disableChangeAnimation
import com.ut.eld.services.EldCalculationsService
import com.ut.eld.shared.extensions.pickLayoutManager
import com.ut.eld.shared.view.HosLayout
import com.ut.eld.view.MainViewModel
import com.ut.eld.view.OnDutyStatusSelectedListener
import com.ut.eld.view.certification.CertificationAlertDialogFragment
import com.ut.eld.view.certification.CertificationSignatureActivity
import com.ut.eld.view.certification.DateToBeCertified
import com.ut.eld.view.dutystatus.modify.ModifyDutyStatusActivity
import com.ut.eld.view.reassign.ReassignDrivingDialogFragment
import com.ut.eld.view.tab.log.AbsTabFragment
import com.ut.eld.view.tab.log.AdcDialogFragment
import com.ut.eld.view.editRequests.EditRequestsListUseCase
import duty.DutyStatus
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import day.DayUtils

class LogFragment :
    AbsTabFragment<FragmentLogBinding>(FragmentLogBinding::inflate),
    OnFetchItemsToClaimListener {

    companion object {
        @JvmStatic
        fun newInstance(): LogFragment {
            // The bundle is always empty; the fragment reads no arguments.
            val bundle = Bundle()
            val fragment = LogFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * One request key is used both to show the certification dialog and to listen for its
         * result, so both sides must keep the same value.
         */
        const val RC_CERTIFICATION_ALERT = "rc-certification-alert"
    }

    private val mainViewModel: MainViewModel by activityViewModels()
    private val viewModel by viewModels<LogFragmentViewModel>()
    private val violationListAdapter: ViolationListAdapter = ViolationListAdapter()
    /**
     * Each adapter callback first reads the currently selected day; if no HOS value is loaded,
     * see-all and edit do nothing.
     */
    private val eventListAdapter: EldEventListAdapter = EldEventListAdapter(
        onSeeAllClicked = {
            viewModel.selectedHosObservable.value?.day?.apply {
                context?.also { SinglePaneActivity.startSeeAll(it, this) }
            }
        },
        onEditCurrentEvent = { item ->
            startModifyStatusActivity(item.id, item.startTime.millis + item.duration)
        },
        onAssignDrivingEvent = { item ->
            ReassignDrivingDialogFragment.show(childFragmentManager, item)
        }
    )
    /**
     * Makes onNetworkStateChanged ignore only the first Connected notice after creation.
     */
    private var isFirstNetworkChange = true

    private val hosLayout: HosLayout
        get() = binding.hosLayout

    val timeChart: TimeChart
        get() = binding.timeChart

    override fun onInflated() {
        initEditRequestsView()
        setupViolationsList(binding)
        setupDutyEventsList(binding)

        binding.actionView.setOnClickListener {
            if (activity != null) {
                // launchWhenResumed postpones the action until the fragment is resumed, so a click
                // that lands in another state does not run it straight away.
                lifecycleScope.launchWhenResumed { onInflatedAction(this@LogFragment) }
            }
        }
        binding.adverseDriving.setOnClickListener {
            AdcDialogFragment.show(childFragmentManager)
        }
        binding.dutyStatusControls.setListener(object : OnDutyStatusSelectedListener {
            override fun onDutyStatusSelected(type: DutyStatus) {
                SinglePaneActivity.startChangeStatus(this@LogFragment, type)
            }
        })
        // Starts the MainViewModel collectors before the LiveData observers below are attached.
        observe(mainViewModel)
        viewModel.selectedHosObservable.observe(viewLifecycleOwner) { hosValues ->
            if (hosValues != null) {
                log("selectedHosObservable... triggered... ${hosValues.day?.dateKey}")
                UserData.setSelectedDayHos(hosValues.day)
                // Visible only when the selected day is today; a null day gives false, so the
                // controls are hidden.
                binding.dutyStatusControls.visibility =
                    if (hosValues.day?.let { DayUtils.isToday(it) } == true) View.VISIBLE else View.GONE
                // The day's start and end bounds come from the app-wide hosCalculatorManager, not
                // from hosValues.
                hosLayout.setDay(
                    dayHos = hosValues,
                    startAt = app.hosCalculatorManager.startAt,
                    endAt = app.hosCalculatorManager.endAt
                )
                // Uses the same today-only rule as the duty-status controls.
                binding.adverseDriving.visibility =
                    if (hosValues.day?.let { DayUtils.isToday(it) } == true) View.VISIBLE else View.GONE
            }
        }

        viewModel.violations.observe(viewLifecycleOwner) { list ->
            violationListAdapter.refresh(list)
        }

        viewModel.eventsObservable.observe(viewLifecycleOwner) { list ->
            eventListAdapter.submitList(list)
        }

        viewModel.statusControlsObservable.observe(viewLifecycleOwner) { list ->
            binding.dutyStatusControls.submitList(list)
        }

        // Each chart emission launches a new coroutine in the fragment's lifecycleScope, not the
        // view's.
        viewModel.chartEvents.observe(viewLifecycleOwner) { eventsState ->
            lifecycleScope.launch { chartEventsAction(this@LogFragment, eventsState) }
        }

        EldCalculationsService.startRefresh(requireContext())
        // The payload may be null; only the two listed keys trigger a fetch.
        registerFcmReceiver { payload ->
            if (payload?.containsKey("get_suggestions") == true ||
                payload?.containsKey("ARG_GET_DRIVING_EVENTS") == true
            ) {
                fetchEditRequests()
            }
        }
        // Only the first pending date is offered, and an emission that arrives while the fragment
        // is not resumed shows no dialog.
        viewModel.datesToBeCertifiedObservable.observe(viewLifecycleOwner) { state ->
            if (isResumed && state.isNotEmpty() && activity != null) {
                CertificationAlertDialogFragment.show(
                    activity!!.supportFragmentManager,
                    state.first(),
                    RC_CERTIFICATION_ALERT
                )
            }
        }
        // The alert's Sign opens the screen where the driver certifies that day.
        activity?.supportFragmentManager?.setFragmentResultListener(RC_CERTIFICATION_ALERT, viewLifecycleOwner) { _, result ->
            result.getString(CertificationAlertDialogFragment.EXTRA_DATE)?.let { date ->
                startActivity(CertificationSignatureActivity.CertifyDatesContract()
                    .createIntent(requireContext(), arrayListOf(DateToBeCertified(date))))
            }
        }
    }

    private fun initEditRequestsView() {
        // Only a Done state updates the badge; other states leave the last count on screen.
        viewModel.editRequestsCountObservable.observe(viewLifecycleOwner) { state ->
            if (state is EditRequestsListUseCase.State.Done) {
                binding.editRequestsView.setRequestsCount(state.items.size)
            }
        }
        binding.editRequestsView.setOnClickListener {
            context?.also { doWithNetwork(action = editRequestsAction(it)) }
        }
    }

    override fun onNetworkStateChanged(state: NetworkState) {
        // The early return also skips saving previousNetworkState, so the stored value stays as it
        // was.
        if (state == NetworkState.Connected && isFirstNetworkChange) {
            isFirstNetworkChange = false
            return
        }
        log("onNetworkStateChanged: $state, prev ${mainViewModel.previousNetworkState}")
        // When the connection drops, a visible counter is reset to 0 rather than keeping a stale
        // count.
        if (binding.editRequestsView.visibility == View.VISIBLE && state == NetworkState.Disconnected) {
            binding.editRequestsView.setRequestsCount(0)
        }
        // Fetches only on a Disconnected to Connected change; repeated Connected notices do not
        // fetch again.
        if (mainViewModel.previousNetworkState == NetworkState.Disconnected && state == NetworkState.Connected) {
            log("onNetworkStateChanged: fetch edit requests")
            fetchEditRequests()
        }

        // Stored in the activity-scoped view model, so the previous state is shared beyond this
        // fragment's view.
        mainViewModel.previousNetworkState = state
    }

    private fun fetchEditRequests() = viewModel.fetchEditRequests()

    private fun observe(mainViewModel: MainViewModel) {
        // Both collectors run on the view lifecycle scope, so they stop when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { observeOne(mainViewModel, this@LogFragment) }
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { observeTwo(mainViewModel, this@LogFragment) }
    }

    private fun setupViolationsList(binding: FragmentLogBinding) {
        val itemSpacing = resources.getDimensionPixelSize(R.dimen.dp_16)
        // A fresh mutable int holder is created on each setup and handed to the decoration.
        val selectedPositionRef = Ref.IntRef()
        val itemDecoration =
            ViolationDecoration(selectedPositionRef, itemSpacing, this)
        binding.violationsView.apply {
            disableChangeAnimation()
            pickLayoutManager()
            addItemDecoration(itemDecoration)
        }
        // The selection is restored from MainViewModel, so it survives recreation of this view.
        violationListAdapter.setSelectedAdapterPosition(mainViewModel.selectedViolationAdapterPosition)
        violationListAdapter.setSelectedDateKey(mainViewModel.selectedDayKey)
        violationListAdapter.setClickListener { position ->
            mainViewModel.selectedViolationAdapterPosition = position
            // A position of -1 or an empty adapter clears the selection, and the chart then gets
            // null.
            mainViewModel.selectedViolation =
                if ((position == -1) || !violationListAdapter.isNotEmpty()) null else {
                    violationListAdapter.get(position)
                }
            binding.timeChart.selectViolation(mainViewModel.selectedViolation)
        }
        binding.violationsView.adapter = violationListAdapter
    }

    private fun setupDutyEventsList(binding: FragmentLogBinding) {
        val recyclerView = binding.dutyStatusesView
        recyclerView.disableChangeAnimation()
        recyclerView.adapter = eventListAdapter
    }


    /**
     * The activity calls this only while it holds this fragment as its listener, which lasts from
     * onResume to onPause.
     */
    override fun onFetchItemsToClaim() {
        fetchEditRequests()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, before the view model's own resume handling and the edit-request
        // fetch.
        mainViewModel.activatePendingSelectedDateKey()
        viewModel.onResumed()
        getAbsActivity()?.setOnFetchItemsToClaimListener(this)
        fetchEditRequests()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the listener keeps a paused fragment from being asked to fetch.
        getAbsActivity()?.setOnFetchItemsToClaimListener(null)
    }

    private fun startModifyStatusActivity(id: Long? = null, endTime: Long? = null) {
        // With no selected day nothing is started; id and endTime may be null, as the default
        // values allow.
        viewModel.selectedHosObservable.value?.let { it.day }?.also { day ->
            context?.also { ModifyDutyStatusActivity.start(it, day, endTime, id) }
        }
    }

}
