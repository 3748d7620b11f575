package com.ut.eld.view

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.App
import com.ut.eld.GetLocationUseCase
import com.ut.eld.R
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.PermissionHelper
import databinding.ChangeStatusBinding
import duty.DutyStatus

/**
 * Base of the duty status forms (status controls, location, remarks, save). The binding exists
 * between onCreateView and onDestroyView. After the view is created, [onInit] runs and then
 * [onInflated]; a location permission granted later is reported through [onLocationResolved].
 */
abstract class AbsDutyStatusFormFragment : Fragment(), Loggable {

    var binding: ChangeStatusBinding? = null
        private set

    val app: App
        get() = requireActivity().application as App

    val locationUseCase: GetLocationUseCase
        get() = app.getLocationUseCase

    abstract val etLocation: TextInputEditText

    /** The control that saves the form. */
    abstract val ok: View

    abstract val tdLocation: TextInputLayout

    /** The location as the driver sees (or typed) it. */
    val inputLocationString: String
        get() = etLocation.text?.toString()?.trim().orEmpty()

    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ChangeStatusBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInit()
        onInflated()
    }

    override fun onDestroyView() {
        setIsProgressDialogShowing(null)
        super.onDestroyView()
        binding = null
    }

    open fun onInit() {
    }

    /**
     * Asks for the location permission when it is missing; once granted, [onLocationResolved]
     * runs.
     */
    open fun onInflated() {
        if (!PermissionHelper.hasPermissions(requireContext())) {
            PermissionHelper.doWithPermissions(requireActivity()) {
                if (binding != null) onLocationResolved()
            }
        }
    }

    /** The location permission was granted after the form opened. */
    open fun onLocationResolved() {
    }

    /**
     * Shows a progress dialog with [message]; a null message hides it. [isCancelable] applies to a
     * dialog being shown.
     */
    fun setIsProgressDialogShowing(message: String? = null, isCancelable: Boolean = true) {
        progressDialog?.dismiss()
        progressDialog = null
        val context = context ?: return
        if (message != null) {
            progressDialog = ProgressDialog.show(context, "", message).apply { setCancelable(isCancelable) }
        }
    }

    /** While saving, the save control is disabled and a progress dialog is up. */
    fun setIsLoading(isLoading: Boolean) {
        if (binding == null) return
        ok.isEnabled = !isLoading
        setIsProgressDialogShowing(if (isLoading) getString(R.string.please_wait) else null, isCancelable = false)
    }

    /**
     * Whether the location is manual: no fix, a typed location, or a fix whose name the driver
     * changed.
     */
    fun isLocationManual(location: ELDLocation?): Boolean =
        location == null || !location.isAutomatic || inputLocationString != location.geoCodedName.trim()

    /**
     * A location must be given; a manual one holds [MIN_MANUAL_LOCATION_LENGTH] to
     * [MAX_LOCATION_LENGTH] characters. Otherwise the error is shown on [tdLocation].
     */
    fun isLocationOk(location: ELDLocation?, dutyStatus: DutyStatus): Boolean {
        val text = inputLocationString
        val error = when {
            text.isEmpty() -> getString(R.string.location_required)
            text.length > MAX_LOCATION_LENGTH -> getString(R.string.location_too_long, MAX_LOCATION_LENGTH)
            isLocationManual(location) && text.length < MIN_MANUAL_LOCATION_LENGTH ->
                getString(R.string.location_too_short, MIN_MANUAL_LOCATION_LENGTH)
            else -> null
        }
        tdLocation.error = error
        log("isLocationOk :: $dutyStatus, location '$text', error $error")
        return error == null
    }

    companion object {
        const val MIN_MANUAL_LOCATION_LENGTH = 5
        const val MAX_LOCATION_LENGTH = 60
    }
}
