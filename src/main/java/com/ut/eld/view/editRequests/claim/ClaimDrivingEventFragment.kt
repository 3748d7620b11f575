/*
 * Screen where a driver accepts or rejects a proposed or unidentified driving event, showing its
 * start time, duration, distance, locations and comment. onInflated fills the views from the view
 * model's event, sets up validators and the driving-type dropdown, and sends Accept and Reject
 * through doWithNetwork to the view model. The view model's state stream then drives the loading
 * overlay, closes the screen on success, shows an error message, or opens a comment dialog. The
 * dialog's answer comes back through a child fragment result listener under RC_COMMENT and is
 * passed to viewModel.onComment.
 */
package com.ut.eld.view.editRequests.claim

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.viewModels
import com.ut.eld.AbsFragment
import com.ut.eld.LocationFieldChecker
import com.ut.eld.NotesFieldChecker
import com.ut.eld.R
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.KeyboardUtils
import com.ut.eld.view.editRequests.EditRequestsRepository
import com.ut.eld.view.editRequests.claim.ClaimDrivingEventViewModel.State
import com.ut.eld.view.editRequests.model.EditRequest
import databinding.FragmentClaimDrivingEventBinding
import duty.DutyStatus
import duty.EventTypeLabels
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class ClaimDrivingEventFragment : AbsFragment<FragmentClaimDrivingEventBinding>(
  FragmentClaimDrivingEventBinding::inflate
), LocationFieldChecker, NotesFieldChecker {

  companion object {

    private const val RC_COMMENT = "comment"

    const val ARG_REQUEST = "ARG_REQUEST"

    /**
     * Packs the request under ARG_REQUEST so that newInstance can attach the bundle as the
     * fragment's arguments.
     */
    fun newBundle(request: EditRequest) = Bundle().apply {
      putParcelable(ARG_REQUEST, request)
    }

    fun newInstance(args: Bundle) = ClaimDrivingEventFragment().apply {
      arguments = args
    }
  }

  private val viewModel by viewModels<ClaimDrivingEventViewModel>()

  private val decimalFormat = DecimalFormat("#.##")
  /**
   * The value -1 means no dropdown item has been chosen. Only the item click listener changes it,
   * and that listener is set up only for unidentified events.
   */
  private var selectedDrivingTypePosition = -1


  /**
   * Clears the old type error first so a stale message does not stay on screen. Proposed events
   * skip every check. Location and notes lengths are checked only for events from the current
   * vehicle, and the && short-circuits, so an invalid start location leaves the end location
   * unchecked.
   */
  private fun isAbleToAccept(): Boolean {

    binding.tilEldEventType.error = ""

    if (viewModel.isProposed) return true

    if (selectedDrivingTypePosition == -1) {
      binding.tilEldEventType.error = getString(R.string.please_classify_driving_type)
      return false
    }

    if (viewModel.isEventCreatedByCurrentVehicle()) {
      val locationFieldsEnabled = isLocationLengthOk(binding.tedLocationFrom, binding.tilLocationFrom) && // Start location
        isLocationLengthOk(binding.tedLocationTo, binding.tilLocationTo) // End location
      if (!locationFieldsEnabled) return false

      if (!isNotesOk(binding.tilComment, binding.tedComment)) return false
    }

    return true
  }

  /**
   * Proposed events stay read-only: a request to enable is ignored, but disabling still applies.
   * For a current-vehicle event, a location field opens only when that location is blank, so a
   * recorded start location keeps From locked even after loading ends.
   */
  private fun setInputsEnabled(isEnabled: Boolean) {

    if (viewModel.isProposed && isEnabled) return

    binding.actvEldEventType.isEnabled = isEnabled
    binding.tedDuration.isEnabled = isEnabled
    binding.tedDistance.isEnabled = isEnabled
    binding.tedLocationFrom.isEnabled = isEnabled &&
      (!viewModel.isEventCreatedByCurrentVehicle() || viewModel.event.startLocation.isNullOrEmpty())
    binding.tedLocationTo.isEnabled = isEnabled &&
      (!viewModel.isEventCreatedByCurrentVehicle() || viewModel.event.endLocation.isNullOrEmpty())
    binding.tedComment.isEnabled = isEnabled
  }

  /**
   * While a request runs, the content is dimmed to 35% opacity and the buttons and inputs are
   * locked. The same flag restores them once the state leaves Loading.
   */
  private fun setIsLoading(isLoading: Boolean) {
    binding.progress.progress.isVisible = isLoading
    binding.btnReject.isEnabled = !isLoading
    binding.btnAccept.isEnabled = !isLoading
    binding.contentContainer.alpha = if (isLoading) 0.35f else 1f
    setInputsEnabled(!isLoading)
  }

  @SuppressLint("SetTextI18n")
  override fun onInflated() {
    super.onInflated()

    childFragmentManager.setFragmentResultListener(
      RC_COMMENT,
      viewLifecycleOwner,
      fragmentResultListener
    )

    binding.toolbar.setNavigationOnClickListener {
      activity?.onBackPressed()
    }

    binding.toolbar.setTitle(if (viewModel.isProposed) R.string.proposed_driving_event else R.string.unidentified_driving_event)

    binding.tvStartTime.text = viewModel.startTimeZoned
    binding.tvClaimMessage.text = getString(
      if (viewModel.isProposed) R.string.claim_proposed_driving else R.string.claim_unidentified_driving,
      viewModel.event.vehicleDisplayId
    )

    // The formatter takes milliseconds, so the stored seconds are converted first. For example, 90
    // seconds becomes 90000 ms.
    binding.tedDuration.setText(
      DateTimeUtil.formatHhMmSsSigns(
        TimeUnit.SECONDS.toMillis(viewModel.event.durationSeconds),
        "hr", "min", "sec"
      )
    )
    // The "#.##" pattern drops trailing zeros, so 10.0 shows as "10 mi" and 3.5 shows as "3.5 mi".
    binding.tedDistance.setText(decimalFormat.format(viewModel.event.distance) + " mi")

    binding.tedLocationFrom.setText(viewModel.event.startLocation)
    binding.tedLocationTo.setText(viewModel.event.endLocation)

    binding.tedComment.setText(viewModel.event.comment)


    setupLocationFieldValidator(binding.tilLocationFrom)
    setupLocationFieldValidator(binding.tilLocationTo)
    setupNotesFieldValidator(binding.tilComment, binding.tedComment)

    if (viewModel.isProposed) {
      binding.eldEventType.isVisible = true
      // The type label is set only when the event carries a duty status; otherwise the view keeps
      // its default text.
      if (viewModel.event.dutyStatus != null)
        binding.eldEventType.text = getString(EventTypeLabels.labelRes(viewModel.eventType))
      setInputsEnabled(false)
    } else {

      if (viewModel.isEventCreatedByCurrentVehicle()) {

        // A location already recorded by the current vehicle is fixed, and only an empty one can
        // be typed in. The type selector is shown only in this case.
        binding.tedLocationFrom.isEnabled = viewModel.event.startLocation.isNullOrEmpty()
        binding.tedLocationTo.isEnabled = viewModel.event.endLocation.isNullOrEmpty()

        binding.tilEldEventType.isVisible = true
      }

      val driveTypes = arrayOf(
        getString(R.string.ds_driving),
        getString(R.string.on_duty_ym_full),
        getString(R.string.off_duty_pc_full)
      )
      binding.actvEldEventType.setAdapter(
        ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, driveTypes)
      )

      binding.actvEldEventType.setOnClickListener {
        KeyboardUtils.hideKeyboard(requireView())
      }
      binding.actvEldEventType.setOnItemClickListener { _, _, i, _ ->
        selectedDrivingTypePosition = i
      }
    }

    binding.btnReject.setOnClickListener {
      doWithNetwork {
        viewModel.onReject()
      }
    }
    binding.btnAccept.setOnClickListener {
      doWithNetwork {
        if (!isAbleToAccept()) return@doWithNetwork

        // The chosen row's text is matched back against the same string resources to get a
        // DutyStatus. With no choice, for example on a proposed event, the value is null.
        val selectedVal = if (selectedDrivingTypePosition == -1) ""
        else (binding.actvEldEventType.adapter.getItem(selectedDrivingTypePosition) as String)

        val dutyStatus = when {
          selectedVal == getString(R.string.ds_driving) -> DutyStatus.DutyDriving
          selectedVal == getString(R.string.on_duty_ym_full) -> DutyStatus.DutyOnYardMoves
          selectedVal == getString(R.string.off_duty_pc_full) -> DutyStatus.DutyOffPersonalConveyance
          else -> null
        }

        val startLocationDescription = binding.tedLocationFrom.text.toString().trim();
        val endLocationDescription = binding.tedLocationTo.text.toString().trim();
        val notes = binding.tedComment.text.toString().trim();

        viewModel.onAccept(
          dutyStatus = dutyStatus,
          startLocationDescription,
          endLocationDescription,
          notes
        )
      }
    }

    viewModel.stateObservable.observe(viewLifecycleOwner) {
      // Na is skipped so the initial state does not touch the loading UI. Every other state clears
      // loading unless it is Loading itself.
      if (it is State.Na) return@observe

      this.setIsLoading(it is State.Loading)

      if (it is State.Done) {
        when (val result = it.result) {
          is EditRequestsRepository.ClaimResult.Success -> activity?.onBackPressed()
          is EditRequestsRepository.ClaimResult.Error -> showMessage(result.message)
          else -> {}
        }
      } else if (it is State.CommentRequired) {
        CommentDialogFragment.show(RC_COMMENT, childFragmentManager)
      }
    }
  }

  /**
   * This property initializer runs when the fragment is constructed, so the listener already
   * exists when onInflated registers it. Only RC_COMMENT results are handled; any other key is
   * ignored.
   */
  private val fragmentResultListener = FragmentResultListener { requestKey, result ->
    when (requestKey) {
      RC_COMMENT -> {
        viewModel.onComment(CommentDialogFragment.getResult(result))
      }
    }
  }
}
