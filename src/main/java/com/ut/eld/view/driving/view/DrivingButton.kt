/*
 * A MaterialButton whose label and tint are set from outside: setTitle maps a DutyStatus to a
 * string resource, and setTruckState swaps the background tint list.
 */
package com.ut.eld.view.driving.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.ut.eld.R
import duty.DutyStatus
import truck.TruckMotionState

/**
 * The driving screen's button to the change-status form: titled with the current duty status,
 * green while the truck moves.
 */
class DrivingButton(context: Context, attrs: AttributeSet?) : MaterialButton(context, attrs) {

    fun setTitle(status: DutyStatus) {
        // Statuses with no label of their own, such as Undefined, fall to the na string.
        setText(when (status) {
            DutyStatus.DutyOff -> R.string.state_off_duty
            DutyStatus.DutyOffPersonalConveyance -> R.string.off_duty_pc
            DutyStatus.DutySleeper -> R.string.state_sleeper
            DutyStatus.DutyOn -> R.string.on_duty
            DutyStatus.DutyOnYardMoves -> R.string.on_duty_ym
            DutyStatus.DutyDriving -> R.string.ds_driving
            else -> R.string.na
        })
    }

    fun setTruckState(state: TruckMotionState) {
        // Only IN_MOTION turns the button green; any other motion state, NA included, gives the
        // primary colour.
        val color = if (state == TruckMotionState.IN_MOTION) R.color.colorGreen else R.color.colorPrimary
        backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
    }
}
