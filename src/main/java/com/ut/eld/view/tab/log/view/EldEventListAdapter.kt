/*
 * Shows the last five duty events of a list as status rows, plus a see-all row at the end when the
 * list had more. submitList replaces all the data and redraws every row. Each holder gets its
 * click listeners once and looks up its event by its current adapter position, so a recycled row
 * acts on the event it shows now.
 */
package com.ut.eld.view.tab.log.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.model.DutyEvent
import com.ut.eld.EldEventType
import com.ut.eld.R
import com.ut.eld.api.model.EldEvent
import com.ut.eld.setIsVisible
import duty.DutyStatus

/**
 * The day's latest events (at most [VISIBLE_COUNT]), each with its edit button and, for driving,
 * the reassign one; a See-all row follows when the day has more.
 */
class EldEventListAdapter(
    private val onSeeAllClicked: () -> Unit,
    private val onEditCurrentEvent: (DutyEvent) -> Unit,
    private val onAssignDrivingEvent: (DutyEvent) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<DutyEvent> = emptyList()
    private var hasMore = false

    fun submitList(list: List<DutyEvent>?) {
        val events = list.orEmpty()
        // With seven events, hasMore is true, items keeps the last five, and getItemCount returns
        // 6. With five or fewer events, all of them stay and there is no see-all row.
        hasMore = events.size > VISIBLE_COUNT
        items = events.takeLast(VISIBLE_COUNT)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size + if (hasMore) 1 else 0

    /**
     * A position past the events can only be the see-all row, which exists only when hasMore is
     * true.
     */
    override fun getItemViewType(position: Int): Int = if (position < items.size) VT_ITEM else VT_MORE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == VT_MORE) {
            val view = inflater.inflate(R.layout.item_more, parent, false)
            view.findViewById<View>(R.id.btn_see_all).setOnClickListener { onSeeAllClicked() }
            return object : RecyclerView.ViewHolder(view) {}
        }
        val holder = DutyStatusViewHolder(inflater.inflate(R.layout.item_status, parent, false))
        holder.setEditClickListener { itemAt(holder)?.let(onEditCurrentEvent) }
        holder.itemView.findViewById<View>(R.id.btn_reassign).setOnClickListener { itemAt(holder)?.let(onAssignDrivingEvent) }
        return holder
    }

    /**
     * getOrNull returns null for NO_POSITION (-1), which a holder can report during a relayout, so
     * a click at that moment does nothing.
     */
    private fun itemAt(holder: RecyclerView.ViewHolder): DutyEvent? = items.getOrNull(holder.adapterPosition)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DutyStatusViewHolder) return
        val item = items[position]
        // Wraps the duty event in an EldEvent so the status holder can bind it. The end time
        // passed next is startTime plus duration.
        val event = EldEvent(time = item.time.millis, type = EldEventType.of(item.status), location = item.textLocation, notes = item.notes)
        holder.bind(event)
        holder.bindTimeValues(event, item.startTime, item.startTime.plus(item.duration))
        // Set on every bind because holders are reused, so a reassign button made visible for a
        // driving row does not carry over to other statuses.
        holder.itemView.findViewById<View>(R.id.btn_reassign).setIsVisible(item.status == DutyStatus.DutyDriving)
    }

    private companion object {
        const val VISIBLE_COUNT = 5
        const val VT_ITEM = 0
        const val VT_MORE = 1
    }
}
