/*
 * Fills one event row in the duty status list. bind sets the status name, edit button, notes and
 * location from the event. bindTimeValues sets the start clock time and the elapsed time between
 * the bounds the adapter passes in.
 */
package com.ut.eld.view.tab.log.view

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.ut.eld.EldEventType
import com.ut.eld.R
import com.ut.eld.api.model.EldEvent
import com.ut.eld.setIsVisible
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.view.EldViewHolder
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DutyStatusViewHolder(itemView: View) : EldViewHolder(itemView) {

    /**
     * Read once when the holder is created, so the holder keeps that zone for as long as it is
     * reused.
     */
    private var timeZone: DateTimeZone = DateTimeUtil.getHomeTerminalTimeZone()

    fun bind(item: EldEvent) {
        // The edit button appears only for event types whose isDutyStatus is true.
        itemView.findViewById<View>(R.id.btn_edit_status)
            .setIsVisible(item.type.isDutyStatus)
        itemView.findViewById<TextView>(R.id.tv_status_name)
            .setText(getStatusName(item.type))
        // Notes and location lines are hidden whenever the event gives them empty text.
        itemView.findViewById<TextView>(R.id.tv_status_notes).run {
            text = item.notes
            setIsVisible(itemView.findViewById<TextView>(R.id.tv_status_notes).text.isNotEmpty())
        }
        itemView.findViewById<TextView>(R.id.tv_status_location).run {
            text = item.location
            setIsVisible(itemView.findViewById<TextView>(R.id.tv_status_location).text.isNotEmpty())
        }
    }

    @StringRes
    private fun getStatusName(status: EldEventType): Int =
        when (status) {
            EldEventType.Driving -> R.string.d
            EldEventType.OnDuty -> R.string.on
            EldEventType.Sleeper -> R.string.sb
            EldEventType.OffDuty -> R.string.off
            EldEventType.YardMoves -> R.string.on_ym
            EldEventType.PersonalConveyance -> R.string.off_PC
            EldEventType.AdverseDrivingConditions -> R.string.adverse_driving_conditions
            else -> R.string.na
        }


    fun bindTimeValues(item: EldEvent, itemStartTime: DateTime, itemEndTime: DateTime) {
        // The start is shown in the home terminal zone as 12-hour time with seconds and an AM/PM
        // marker.
        itemView.findViewById<TextView>(R.id.tv_status_date).text = itemStartTime
            .withZone(timeZone)
            ?.toString("hh:mm:ss aa")
            .orEmpty()
        // Adverse driving conditions rows get an empty duration.
        if (item.type.isAdverseDrivingConditions) {
            itemView.findViewById<TextView>(R.id.tv_status_duration).text = ""
        } else {
            // The duration is end minus start in milliseconds, formatted with hr, min and sec
            // units; for example, 10:00:00 to 11:30:15 gives 5,415,000 ms.
            itemView.findViewById<TextView>(R.id.tv_status_duration).text = DateTimeUtil.formatHhMmSsSigns(
                itemEndTime.millis - itemStartTime.millis,
                "hr",
                "min",
                "sec"
            )
        }
    }

    fun setEditClickListener(editClickListener: View.OnClickListener) {
        itemView.findViewById<View>(R.id.btn_edit_status)
            .setOnClickListener(editClickListener)
    }
}
