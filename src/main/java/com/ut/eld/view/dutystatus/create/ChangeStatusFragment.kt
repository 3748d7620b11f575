/*
 * Lets a driver pick a new duty status, add remarks and confirm a location, then asks
 * ChangeDutyStatusViewModel to save the change. onInit seeds the view model from the arguments,
 * and onInflated wires the status controls, the remarks field, the save button and the observers.
 * Picking a status clears the remarks and sets the event type. The observer then reconfigures the
 * remarks field and may restore cached notes. Remarks, location and selected types live in the
 * view model, so a recreated view gets them back; a successful save finishes the host activity
 * with RESULT_OK.
 */
package com.ut.eld.view.dutystatus.create

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.NotesFieldChecker
import com.ut.eld.R
import com.ut.eld.SinglePaneActivity
import com.ut.eld.data.UserData
import com.ut.eld.getLocationOrNull
import com.ut.eld.shared.KeyboardUtils
import com.ut.eld.view.AbsDutyStatusFormFragment
import com.ut.eld.view.OnDutyStatusSelectedListener
import com.ut.eld.view.driving.view.DrivingActivityKt
import com.ut.eld.view.dutystatus.RemarksDialogFragment
import duty.DutyStatus
import app.event.model.DutyEventHelper
import driving.SpecialDrivingType
import databinding.ChangeStatusBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChangeStatusFragment : AbsDutyStatusFormFragment(), NotesFieldChecker {
    companion object {
        /**
         * Serves both as the fragment-result request key for the remarks dialog and as the bundle
         * key holding the text it returns.
         */
        private const val RC_REMARKS = "rc_remarks"
        const val ARG_EVENT_TYPE = "event_type"
        private const val ARG_DISABLE_PC_INSTANTLY = "disable_pc_instantly"

        fun newInstance(bundle: Bundle): ChangeStatusFragment {
            val f = ChangeStatusFragment()
            f.arguments = bundle
            return f
        }

        /**
         * Builds the arguments that newInstance expects; onInit reads both values back.
         */
        fun newBundle(eventType: DutyStatus, isDisablePcInstantly: Boolean): Bundle {
            val b = Bundle()
            b.putSerializable(ARG_EVENT_TYPE, eventType)
            b.putBoolean(ARG_DISABLE_PC_INSTANTLY, isDisablePcInstantly)
            return b
        }
    }

    private val viewModel by viewModels<ChangeDutyStatusViewModel>()

    override val etLocation: TextInputEditText get() = binding!!.form.etLocation

    /**
     * Read on every access, so listeners and enabled state go to the host's save view when hosted
     * by SinglePaneActivity, otherwise to this layout's tvSave.
     */
    override val ok: View
        get() {
            return if (activity is SinglePaneActivity) (activity as SinglePaneActivity).getSave() else {
                binding!!.tvSave
            }
        }

    override val tdLocation: TextInputLayout get() = binding!!.form.tdLocation

    /**
     * Runs on every emission of the selected type, including the value replayed to a recreated
     * view.
     */
    private fun adjustUI(eventType: DutyStatus) {
        configureNotesField(eventType)
        getSuggestedNotes(eventType)
        log("adjustUI :: done...")
    }

    private fun configureNotesField(selectedStatus: DutyStatus) {
        // Yard moves counts as on duty here, so it also gets the dialog-driven remarks field.
        val onDutyChecked = selectedStatus == DutyStatus.DutyOn || selectedStatus == DutyStatus.DutyOnYardMoves

        // On-duty remarks are picked from the dialog instead of being typed
        binding?.form?.etRemarks?.isFocusableInTouchMode = !onDutyChecked
        binding?.form?.etRemarks?.isFocusable = !onDutyChecked
        binding?.form?.etRemarks?.isClickable = onDutyChecked
        binding?.form?.tilRemarks?.error = ""
        if (onDutyChecked) {
            KeyboardUtils.hideKeyboard(view)
            binding?.form?.etRemarks?.setOnClickListener { showRemarksDialog() }
        } else {
            binding?.form?.etRemarks?.setOnClickListener(null)
        }
    }

    override fun onInflated() {
        super.onInflated()

        log("onInflated $viewModel ")
        binding!!.toolbar.visibility = if (activity is DrivingActivityKt) View.VISIBLE else View.GONE
        binding!!.toolbar.setTitle(R.string.change_duty_status)
        binding!!.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // Fetched again from onLocationResolved, so the field refreshes once location becomes
        // available.
        getLocation()

        binding!!.form.llStartEndTime.visibility = View.GONE

        // adjustUI is driven only from this observer, never directly from the status listener.
        viewModel.selectedDutyEventTypeObservable.observe(viewLifecycleOwner) { eventType: DutyStatus ->
            log("[EVT]: $eventType")
            adjustUI(eventType)
        }

        binding!!.dutyStatusControls.setListener(object : OnDutyStatusSelectedListener {
            override fun onDutyStatusSelected(type: DutyStatus) {
                // Remarks are cleared before the new status reaches adjustUI so that
                // getSuggestedNotes can refill them for the new status.
                viewModel.setRemarks("")
                viewModel.setEventType(type)
            }
        })

        binding!!.form.btnCancel.setOnClickListener {
            KeyboardUtils.hideKeyboard(view)
            activity?.onBackPressed()
        }

        val layout = binding!!.form.tilRemarks
        val notes = binding!!.form.etRemarks
        // Typed remarks go to the view model too, so a recreated view gets them back.
        notes.doAfterTextChanged { viewModel.setRemarks(it?.toString().orEmpty()) }

        // The validator callback toggles save, dimming it to 0.2 alpha while disabled.
        setupNotesFieldValidator(layout, notes, false) { enabled ->
            ok.isEnabled = enabled
            ok.alpha = if (enabled) 1f else 0.2f
        }

        ok.setOnClickListener {
            // A pending remarks error blocks saving until the text is corrected.
            if (binding?.form?.tilRemarks?.error != null) return@setOnClickListener
            KeyboardUtils.hideKeyboard(view)
            binding?.form?.tdLocation?.error = ""
            // selectedTypes can hold a main and a special status together; the first main one is
            // saved, and with none the tap does nothing.
            val checked = viewModel.selectedTypes.firstOrNull { DutyEventHelper.isMainStatus(it) } ?: DutyStatus.Undefined
            if (checked == DutyStatus.Undefined) {
                return@setOnClickListener
            }

            // For example, selectedTypes of DutyOn plus DutyOnYardMoves gives checked DutyOn with
            // isYmChecked true.
            val checked2 = viewModel.selectedTypes.firstOrNull { DutyEventHelper.isSpecialStatus(it) }
            val isYmChecked = checked2 == DutyStatus.DutyOnYardMoves
            val isPersonalConveyance = checked2 == DutyStatus.DutyOffPersonalConveyance

            val remarks = binding!!.form.etRemarks.text.toString().trim()
            log("isYmChecked ${isYmChecked}")
            log("remarks $remarks")
            // Exempt drivers skip remark rules. For yard moves or personal conveyance the remarks
            // must pass isNotesOk. Plain DutyOn with empty remarks is blocked the first time.
            // Everything else passes.
            var isNotesOk = false
            if (!UserData.driver.isEldExempt()) {
                log("driver is ELD, isYmChecked ${isYmChecked}")
                if (isYmChecked || isPersonalConveyance) {
                    log("check is notes ok, length ${remarks.length}")
                    isNotesOk = isNotesOk(binding!!.form.tilRemarks, binding!!.form.etRemarks)
                } else {
                    // With isRealEld the form shows an error; otherwise it opens the remarks
                    // dialog once.
                    if (checked == DutyStatus.DutyOn && remarks.isEmpty() && !isRemarksDialogOnOnDutyShown) {
                        if (isRealEld) {
                            log("NO REMARKS!")
                            binding!!.form.tilRemarks.setError(getString(R.string.please_add_a_remark))
                        } else {
                            // Set before the dialog opens, so a later tap with still-empty remarks
                            // goes on to save.
                            isRemarksDialogOnOnDutyShown = true
                            showRemarksDialog()
                        }
                    } else {
                        isNotesOk = true
                    }
                }
            } else {
                isNotesOk = true
            }
            if (isNotesOk) {
                // If the location check fails, nothing is saved and the form stays open.
                if (isLocationOk(viewModel.location, viewModel.selectedDutyEventType)) {
                    viewModel.save(
                        dutyStatus = checked,
                        remarks = remarks,
                        location = inputLocationString,
                        isFixLocationFromGps = !isLocationManual(viewModel.location),
                        isYmOn = isYmChecked,
                        isPersonalConveyance = isPersonalConveyance
                    )
                }
            }
        }
        // Success finishes the whole activity, so the caller receives RESULT_OK rather than a
        // back-stack pop.
        viewModel.changeStatusLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                setIsLoading(it.isLoading)
                if (it.isSuccessfull) {
                    activity?.let { a ->
                        a.setResult(Activity.RESULT_OK)
                        a.finish()
                    }
                }
            }
        }

        viewModel.statusControlsObservable.observe(viewLifecycleOwner) {
            binding!!.dutyStatusControls.submitList(it)
        }

        // Registered on the activity's fragment manager, the same one showRemarksDialog passes
        // with RC_REMARKS, and removed with the view lifecycle.
        activity?.supportFragmentManager?.setFragmentResultListener(RC_REMARKS, viewLifecycleOwner) { _, bundle ->
            val appendRemarks = bundle.getString(RC_REMARKS) ?: ""
            log("remarks ${appendRemarks.length}")
            val remarks = binding!!.form.etRemarks.text.toString().trim()
            // Existing "Fuel" plus "Inspection" gives "Fuel; Inspection". "Fuel;" also gives
            // "Fuel; Inspection". Empty remarks give " Inspection", which trim turns into
            // "Inspection".
            val separator = if (remarks.isNotEmpty() && !remarks.endsWith(";")) "; " else " "
            var newRemarks = "$remarks$separator$appendRemarks"
            // Truncation keeps the start, so the tail of the appended text is dropped once
            // MAX_NOTES_LENGTH is reached.
            newRemarks = newRemarks.trim().take(NotesFieldChecker.MAX_NOTES_LENGTH)
            // Goes through the view model; the remarks observer then writes it into the field.
            viewModel.setRemarks(newRemarks)
        }

        viewModel.remarksObservable.observe(viewLifecycleOwner) {
            if (binding!!.form.etRemarks.text.toString() != it) binding!!.form.etRemarks.setText(it)
        }
        viewModel.statusControlsObservable.observe(viewLifecycleOwner) {
            binding!!.dutyStatusControls.submitList(it)
        }
    }

    /**
     * The type is seeded only while the view model still holds Undefined, so a status chosen
     * before recreation is not overwritten by the argument.
     */
    override fun onInit() {
        super.onInit()
        if (viewModel.selectedDutyEventType == DutyStatus.Undefined) {
            val eventType = arguments?.getSerializable(ARG_EVENT_TYPE)
            if (eventType != null) viewModel.setEventType(eventType as DutyStatus)
        }
        // getBoolean yields false for a missing key, so this is null only when there are no
        // arguments at all.
        val isDisablePcInstantly = arguments?.getBoolean(ARG_DISABLE_PC_INSTANTLY)
        if (isDisablePcInstantly != null) viewModel.setDisablePcInstantly(isDisablePcInstantly)
    }

    override fun onLocationResolved() {
        super.onLocationResolved()
        getLocation()
    }

    /**
     * Runs in lifecycleScope, showing a progress message, waiting 500 ms, then fetching; with no
     * location the field is emptied and the view model gets null.
     */
    private fun getLocation() {
        lifecycleScope.launch {
            setIsProgressDialogShowing(getString(R.string.getting_location))
            delay(500)
            val eldLocationResult = locationUseCase.getLocationResult(true)
            setIsProgressDialogShowing(isCancelable = false)
            val location = eldLocationResult.getLocationOrNull()
            binding!!.form.etLocation.setText(location?.geoCodedName ?: "")
            viewModel.setLocation(location)
        }
    }

    /**
     * Only while special driving is on, cached notes are restored when going from personal
     * conveyance to DutyOff or from yard moves to DutyOn. Example: current event personal
     * conveyance, mode not yard moves, new type DutyOff gives setRemarks(cachedNotes).
     */
    private fun getSuggestedNotes(eventType: DutyStatus) {
        if (viewModel.isSpecialDrivingOn) {
            val cachedNotes = viewModel.suggestedNotes
            val isPersonalConveyanceMode =
                app.specialDrivingUseCase.modeObservable().value == SpecialDrivingType.PersonalConveyance
            val isYardMovesMode = app.specialDrivingUseCase.modeObservable().value == SpecialDrivingType.YardMoves

            log("getSuggestedNotes :: isPersonalConveyanceMode $isPersonalConveyanceMode")
            log("getSuggestedNotes :: isYardMovesMode $isYardMovesMode")
            log("getSuggestedNotes :: lastDriverStatus ${UserData.currentDutyEvent?.eventType}")
            log("getSuggestedNotes :: cachedNotes $cachedNotes")
            log("getSuggestedNotes :: settings user id ${UserData.settings.getDriverId()}")

            if (((DutyEventHelper.isPersonalConveyance(UserData.currentDutyEvent?.eventType) || isPersonalConveyanceMode)
                        && !isYardMovesMode && eventType == DutyStatus.DutyOff)
                ||
                ((DutyEventHelper.isYardMoves(UserData.currentDutyEvent?.eventType) || isYardMovesMode)
                        && !isPersonalConveyanceMode && eventType == DutyStatus.DutyOn)
            ) {
                viewModel.setRemarks(cachedNotes)
            }
        }
    }

    /**
     * Lives as long as this fragment instance, so the one-time remarks dialog is not offered again
     * after it has been shown.
     */
    private var isRemarksDialogOnOnDutyShown = false
    private var isRealEld = TextUtils.equals("gpstab", "realEld")

    @SuppressLint("SetTextI18n")
    private fun showRemarksDialog() {
        // The chosen text returns through the RC_REMARKS result listener set in onInflated.
        activity?.supportFragmentManager?.let { RemarksDialogFragment.show(it, RC_REMARKS) }
    }
}
