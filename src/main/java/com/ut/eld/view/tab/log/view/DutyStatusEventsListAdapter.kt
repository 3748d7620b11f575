/*
 * Lists one day's ELD events, each row showing its start time and how long it lasted until the
 * next event. The two-argument refresh stores the day and the events. When the list is long enough
 * and the option is on, it also puts a "see all" row first and caps the shown rows. onBind draws
 * nothing until that day is set. It takes each row's start from the event or the day's start, and
 * its end from a following event, the current time or the day's end. Clicks leave through
 * listener: edit clicks from event rows, see-all clicks from the first row.
 */
package com.ut.eld.view.tab.log.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.EldEventType
import com.ut.eld.R
import com.ut.eld.api.model.DisplayDutyStatusEvent
import com.ut.eld.api.model.EldEvent
import hos.DayHos
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.DateTimeUtil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DutyStatusEventsListAdapter(private val isMoreOptionEnabled: Boolean = true) : AbsAdapterKt<Any, RecyclerView.ViewHolder>() {

    interface OnStatusListAdapterListener {
        fun onEditStatusClick(status: EldEvent, currentDate: DateTime, statusEndTime: DateTime, isLast: Boolean)
        fun onSeeAllStatusesClick(currentDate: DateTime)
    }

    class ItemMore

    /**
     * True only when the "see all" row was inserted. The count is then fixed at VISIBLE_COUNT + 1,
     * so with 8 events only that row and the first five events show, while the rest stay in items.
     */
    private var isShowingMore = false

    override fun getItemCount(): Int {
        return if (isShowingMore) {
            VISIBLE_COUNT + 1
        } else {
            super.getItemCount()
        }
    }

    override fun getItemLayout(viewType: Int): Int = if (viewType == VT_ITEM) R.layout.item_status else R.layout.item_more

    var listener: OnStatusListAdapterListener? = null

    private var day: DayHos? = null

    /**
     * Any item that is not an EldEvent, here the ItemMore at index 0, gets the "see all" layout.
     */
    override fun getItemViewType(position: Int): Int = if (get(position) !is EldEvent) VT_MORE else VT_ITEM

    override fun onBind(t: Any, holder: RecyclerView.ViewHolder) {
        // Rows stay blank until refresh has set the day, because both time lookups below
        // dereference it.
        if (day == null) return
        if (holder is DutyStatusViewHolder) {
            val status = t as EldEvent
            holder.bind(status)
            holder.bindTimeValues(status, getEventStartTime(t), getEventEndTime(holder.adapterPosition))
        }
    }

    private fun getEventEndTime(adapterPosition: Int): DateTime {
        // Skip up to three following adverse driving conditions events
        var nextItem: Any? = getOrNull(adapterPosition + 1)
        if (nextItem is EldEvent && nextItem.type == EldEventType.AdverseDrivingConditions) {
            nextItem = getOrNull(adapterPosition + 2)
        }
        if (nextItem is EldEvent && nextItem.type == EldEventType.AdverseDrivingConditions) {
            nextItem = getOrNull(adapterPosition + 3)
        }
        if (nextItem is EldEvent && nextItem.type == EldEventType.AdverseDrivingConditions) {
            nextItem = getOrNull(adapterPosition + 4)
        }
        // With nothing after it, an event runs to the current time for today, or to one
        // millisecond past the day's end for a past day.
        return when (nextItem) {
            null -> {
                if (day!!.isToday()) {
                    DateTimeUtil.utcNow()
                } else {
                    day!!.dayEnd()!!
                        .withZone(DateTimeZone.UTC)
                        .plusMillis(1)
                }
            }
            is EldEvent -> {
                nextItem.dateTime
            }
            else -> {
                // A non-EldEvent following a row falls back to the current time as its end.
                log("getEventEndTime: found next event of incorrect type $nextItem")
                DateTimeUtil.utcNow()
            }
        }
    }

    private fun getEventStartTime(t: Any): DateTime {
        return if (t is EldEvent) {
            // An event that began before the day started, such as a status carried over from the
            // previous night, is shown from the day's start instead.
            if (t.time < day!!.dayStart()!!.millis) {
                day!!.dayStart()!!.withZone(DateTimeZone.UTC)
            } else {
                t.dateTime
            }
        } else {
            DateTimeUtil.utcNow()
        }
    }

    override fun onCreate(view: View, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VT_MORE) {
            MoreViewHolder(view)
        } else {
            val statusHolder = DutyStatusViewHolder(view)
            statusHolder.setEditClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val isToday = day?.isToday()
                    // Unlike getEventEndTime, this looks only one item ahead without skipping
                    // adverse driving conditions events. It uses that item's time only when it is
                    // a DisplayDutyStatusEvent.
                    val nextItem = getOrNull(statusHolder.adapterPosition + 1)
                    log("[EDIT_CLICKED]: nextItem $nextItem")
                    val endTime = if (nextItem is DisplayDutyStatusEvent) {
                        nextItem.dateTime
                    } else if (isToday != null && isToday) {
                        DateTimeUtil.utcNow()
                    } else {
                        // For a past day the end is the start of the day after day.date(),
                        // converted to UTC.
                        day!!.date()
                            .plusDays(1)
                            .withTimeAtStartOfDay()
                            .withZone(DateTimeZone.UTC)
                    }
                    val status = get(statusHolder.adapterPosition) as EldEvent
                    log("[EDIT_CLICKED]: endTime $endTime")
                    // isLast is true only when no item follows this row in items, shown or not.
                    listener?.onEditStatusClick(status, day!!.date(), endTime, nextItem == null)
                }
            })
            statusHolder
        }
    }

    /**
     * Blocks the base refresh, since rows cannot be bound without a DayHos.
     */
    override fun refresh(data: List<Any>) = throw IllegalArgumentException("call refresh(statusesList: List<DisplayDutyStatusEvent>, dateServer: DateTime) instead!")

    fun refresh(statusesList: List<EldEvent>, dayHos: DayHos) {
        day = dayHos
        items.clear()
        items.addAll(statusesList)
        if (isMoreOptionEnabled) {
            // For example, 5 events add the "see all" row and show five events, while 4 events
            // show all four with no extra row.
            isShowingMore = statusesList.size >= VISIBLE_COUNT
            if (isShowingMore) {
                items.add(0, ItemMore())
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Redraws the last shown row so that onBind recomputes its end and duration.
     */
    fun refreshLastStatus() {
        if (itemCount > 0) {
            val prev = itemCount - 1
            if (prev >= 0) {
                notifyItemChanged(prev)
            }
        }
    }

    /**
     * Inner so the click can read the adapter's day and listener; nothing is reported before
     * refresh has set the day.
     */
    inner class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<View>(R.id.btn_see_all).setOnClickListener {
                if (day != null && listener != null) {
                    listener!!.onSeeAllStatusesClick(day!!.date())
                }
            }
        }
    }

    companion object {
        private const val VISIBLE_COUNT = 5
        private const val VT_ITEM =0
        private const val VT_MORE = 1
    }
}
