package com.ut.eld.view.dutystatus

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.google.android.material.button.MaterialButton
import com.ut.eld.R
import com.ut.eld.data.UserData
import com.ut.eld.shared.Pref
import com.ut.eld.view.OnDutyStatusSelectedListener
import duty.DutyStatus

/** One button of a [DutyStatusControlsView]. */
data class DutyStatusControl(val status: DutyStatus, val isSelected: Boolean)

/**
 * A row of duty status buttons, one per submitted [DutyStatusControl], the selected ones checked.
 * A tap reports the button's status to the listener.
 */
class DutyStatusControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var listener: OnDutyStatusSelectedListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun setListener(listener: OnDutyStatusSelectedListener?) {
        this.listener = listener
    }

    fun submitList(controls: List<DutyStatusControl>?) {
        removeAllViews()
        controls.orEmpty().forEach { control ->
            val button = MaterialButton(context, null, com.google.android.material.R.attr.materialButtonOutlinedStyle)
            button.setText(labelOf(control.status))
            button.isCheckable = true
            button.isChecked = control.isSelected
            button.setOnClickListener {
                // A tap must not flip the check by itself; the next submitted list decides it.
                button.isChecked = control.isSelected
                listener?.onDutyStatusSelected(control.status)
            }
            addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    @StringRes
    private fun labelOf(status: DutyStatus): Int = when (status) {
        DutyStatus.DutyOff -> R.string.state_off_duty
        DutyStatus.DutyOffPersonalConveyance -> R.string.off_duty_pc
        DutyStatus.DutySleeper -> R.string.state_sleeper
        DutyStatus.DutyOnYardMoves -> R.string.on_duty_ym
        DutyStatus.DutyDriving -> R.string.ds_driving
        else -> R.string.on_duty
    }
}

/** [type] and, for PC or YM, the main status it belongs to. */
fun dutyStatusTypesOf(type: DutyStatus): List<DutyStatus> = when (type) {
    DutyStatus.Undefined -> emptyList()
    DutyStatus.DutyOffPersonalConveyance -> listOf(DutyStatus.DutyOff, type)
    DutyStatus.DutyOnYardMoves -> listOf(DutyStatus.DutyOn, type)
    else -> listOf(type)
}

/**
 * Off duty, On duty and Sleeper berth always; PC and YM when the driver may use them (or one is
 * selected); Driving for AOBRD drivers. [selected] and its main status are checked.
 */
fun dutyStatusControlsFor(selected: DutyStatus): List<DutyStatusControl> {
    val driver = UserData.driver
    val statuses = mutableListOf(DutyStatus.DutyOff)
    if (driver.isPersonalConveyance || selected == DutyStatus.DutyOffPersonalConveyance) {
        statuses.add(DutyStatus.DutyOffPersonalConveyance)
    }
    statuses.add(DutyStatus.DutyOn)
    if (driver.isYardMoves || selected == DutyStatus.DutyOnYardMoves) statuses.add(DutyStatus.DutyOnYardMoves)
    statuses.add(DutyStatus.DutySleeper)
    if (Pref.isAOBRD() || selected == DutyStatus.DutyDriving) statuses.add(DutyStatus.DutyDriving)
    val selectedTypes = dutyStatusTypesOf(selected)
    return statuses.map { DutyStatusControl(it, it in selectedTypes) }
}
