package com.ut.eld.view.driving.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ut.eld.R
import com.ut.eld.enums.HosType
import com.ut.eld.shared.DateTimeUtil
import hos.HosCycle
import hos.HosRuleSet
import hos.HosState

/**
 * The HOS clocks of the driving screen, one line each: the time left in driving, in the shift
 * window, until the break and in the cycle, with the limit of each.
 */
class HosDayView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setDay(hos: HosState, ruleSet: HosRuleSet, cycle: HosCycle) {
        fun clock(label: Int, type: HosType, limitMs: Long) = context.getString(
            label, DateTimeUtil.formatHhMm(hos.remaining[type] ?: 0L), limitMs / HOUR_MS
        )
        text = listOf(
            clock(R.string.hos_clock_drive, HosType.DRIVE, ruleSet.driveMs),
            clock(R.string.hos_clock_shift, HosType.SHIFT, ruleSet.shiftMs),
            clock(R.string.hos_clock_break, HosType.BREAK, ruleSet.breakAfterDriveMs),
            clock(R.string.hos_clock_cycle, HosType.CYCLE, cycle.limitMs),
        ).joinToString("\n")
    }

    private companion object {
        const val HOUR_MS = 60 * 60_000L
    }
}
