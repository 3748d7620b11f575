package com.ut.eld

import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.view.AbsDutyStatusFormFragment.Companion.MAX_LOCATION_LENGTH
import com.ut.eld.view.AbsDutyStatusFormFragment.Companion.MIN_MANUAL_LOCATION_LENGTH

/**
 * Validation of a typed location (where an event starts or ends): it holds
 * [MIN_MANUAL_LOCATION_LENGTH] to [MAX_LOCATION_LENGTH] characters, as the duty status forms ask.
 */
interface LocationFieldChecker {

    /** Shows the length error on [layout] while its field is typed in. */
    fun setupLocationFieldValidator(layout: TextInputLayout) {
        layout.editText?.doAfterTextChanged { layout.error = locationError(layout, it?.toString().orEmpty()) }
    }

    /** True when [location] has an acceptable length; else the error is shown on [layout]. */
    fun isLocationLengthOk(location: TextInputEditText, layout: TextInputLayout): Boolean {
        layout.error = locationError(layout, location.text?.toString().orEmpty())
        return layout.error == null
    }

    private fun locationError(layout: TextInputLayout, text: String): String? {
        val length = text.trim().length
        return when {
            length < MIN_MANUAL_LOCATION_LENGTH -> layout.context.getString(R.string.location_too_short, MIN_MANUAL_LOCATION_LENGTH)
            length > MAX_LOCATION_LENGTH -> layout.context.getString(R.string.location_too_long, MAX_LOCATION_LENGTH)
            else -> null
        }
    }
}
