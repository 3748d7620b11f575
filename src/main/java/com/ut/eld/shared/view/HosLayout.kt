package com.ut.eld.shared.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.ut.eld.R
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.chat.core.room.HosValues
import org.joda.time.DateTime

/**
 * A day's hours of service: the time left to drive, in the shift, until the break and in the
 * cycle, and today the current shift's window.
 */
class HosLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val drive = value()
    private val shift = value()
    private val breakTime = value()
    private val cycle = value()
    private val window = TextView(context)

    init {
        orientation = VERTICAL
        addView(window)
    }

    private fun value(): TextView = TextView(context).also { addView(it) }

    /**
     * A day not calculated yet shows no values; [startAt]..[endAt] (the current shift) shows only
     * for today.
     */
    fun setDay(dayHos: HosValues, startAt: DateTime?, endAt: DateTime?) {
        val day = dayHos.day
        drive.text = label(R.string.hos_drive, day?.leftInDriving)
        shift.text = label(R.string.hos_shift, day?.leftInShift)
        breakTime.text = label(R.string.hos_break, day?.leftTillBreak)
        cycle.text = label(R.string.hos_cycle, day?.leftInCycle)
        val zone = DateTimeUtil.getHomeTerminalTimeZone()
        window.text = if (day?.isToday() == true && startAt != null && endAt != null) {
            context.getString(R.string.hos_shift_window, startAt.withZone(zone).toString(TIME), endAt.withZone(zone).toString(TIME))
        } else ""
    }

    private fun label(name: Int, left: Long?): String =
        context.getString(name, left?.let { DateTimeUtil.formatHhMm(it) } ?: "--:--")

    private companion object {
        const val TIME = "hh:mm aa"
    }
}
