/*
 * Adapter over the day's violations that keeps one selected position. A tap toggles the selection,
 * rebinds all rows and tells the click listener the new position. Each bound row shows the
 * violation's message and its time in the home terminal zone; the selected row is bold and
 * activated. ViolationDecoration reads selectedAdapterPosition while drawing.
 */
package com.ut.eld.view.tab.log.view

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.R
import com.ut.eld.api.model.HosViolation
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.view.EldViewHolder
import org.joda.time.DateTime

/**
 * The day's violations; a tap selects one (a second tap clears it). The selection belongs to a
 * day: another day's key clears it.
 */
class ViolationListAdapter : AbsAdapterKt<HosViolation, ViolationListAdapter.Holder>() {

    var selectedAdapterPosition = RecyclerView.NO_POSITION
        private set

    var selectedDateKey: String? = null
        private set

    private var clickListener: ((Int) -> Unit)? = null

    fun setSelectedAdapterPosition(position: Int) {
        selectedAdapterPosition = position
        // The whole data set is rebound because both the previously selected row and the newly
        // selected row must change style.
        notifyDataSetChanged()
    }

    fun setSelectedDateKey(key: String?) {
        // A different key clears the selection only once a key has been set; the first call, from
        // null, keeps any selection already made.
        if (selectedDateKey != null && key != selectedDateKey) setSelectedAdapterPosition(RecyclerView.NO_POSITION)
        selectedDateKey = key
    }

    /** Told the selected position, or -1 when the selection was cleared. */
    fun setClickListener(listener: (Int) -> Unit) {
        clickListener = listener
    }

    fun isNotEmpty(): Boolean = !isEmpty

    override fun getItemLayout(viewType: Int): Int = R.layout.item_violation

    override fun onCreate(view: View, viewType: Int): Holder = Holder(view)

    /**
     * Selection is matched against the holder's current adapter position when the row is bound.
     */
    override fun onBind(t: HosViolation, holder: Holder) = holder.bind(t, holder.adapterPosition == selectedAdapterPosition)

    inner class Holder(view: View) : EldViewHolder(view) {
        private val text: TextView = view.findViewById(R.id.tv_violation)

        init {
            view.setOnClickListener {
                val position = adapterPosition
                // A holder that has no adapter position, such as a row being removed, ignores the
                // tap.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // Tapping the selected row again clears it, e.g. tapping row 2 twice sends 2 and
                // then -1 to the listener.
                setSelectedAdapterPosition(if (position == selectedAdapterPosition) RecyclerView.NO_POSITION else position)
                clickListener?.invoke(selectedAdapterPosition)
            }
        }

        fun bind(violation: HosViolation, isSelected: Boolean) {
            val time = DateTime(violation.time, DateTimeUtil.getHomeTerminalTimeZone()).toString("hh:mm aa")
            text.text = getString(R.string.violation_at, getString(violation.type.overMsgId), time)
            text.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
            itemView.isActivated = isSelected
        }
    }
}
