/*
 * Lists log edit request dates and unidentified or proposed driving events for the driver to
 * claim, in one list of mixed item types. String items are dates in "yyyy-MM-dd" form and show in
 * red with the "created by" line. UnidentifiedDrivingEvent items show in orange with a running
 * number, their duration and a relative start time. refresh counts the String items before passing
 * the list on, and the holders use that count to number the events from 1.
 */
package com.ut.eld.view.tab.log.view

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.ut.eld.R
import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.data.UserData
import com.ut.eld.setIsVisible
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.SimpleItemClickedListener
import com.ut.eld.shared.Validator
import com.ut.eld.shared.view.EldViewHolder
import org.joda.time.DateTimeZone

class ItemsToClaimListAdapter(listener: SimpleItemClickedListener<Any>?) :
    AbsAdapterKt<@JvmSuppressWildcards Any, ItemsToClaimListAdapter.Holder>(listener) {

    override fun getItemLayout(viewType: Int): Int = R.layout.item_to_claim

    override fun onBind(t: @JvmSuppressWildcards Any?, holder: Holder) = holder.bind(t)

    override fun onCreate(view: View, viewType: Int): Holder = Holder(view)

    /**
     * Read once when the adapter is built, so later changes to the home terminal zone do not reach
     * it.
     */
    private val homeTimeZone: DateTimeZone = DateTimeUtil.getHomeTerminalTimeZone()
    private var suggestionItemsCountInList = 0

    override fun refresh(data: List<Any>) {
        // String items come before the events; their count offsets the event numbering
        suggestionItemsCountInList = data.filterIsInstance<String>().size
        // The count is set before the list is handed on, so the binds that follow number the
        // events against the new list.
        super.refresh(data)
    }

    inner class Holder(private val view: View) : EldViewHolder(view) {

        init {
            // The text depends only on the company name, so it is set once per holder; bind only
            // switches its visibility.
            with(view.findViewById<TextView>(R.id.tv_created_by)) {
                text = itemView.context.getString(R.string.created_by_utech, UserData.driver.companyName)
            }
        }

        fun bind(item: @JvmSuppressWildcards Any?) {
            with(view) {
                findViewById<TextView>(R.id.title).text = getEventTitle(item)
                findViewById<TextView>(R.id.tv_date).text = getEventDate(item)
                findViewById<TextView>(R.id.title).setTextColor(getEventTitleTextColor(item))

                // Visibility is set on every bind because a recycled holder may last have shown
                // the other item type.
                findViewById<TextView>(R.id.tv_created_by).visibility =
                    if (item is String) View.VISIBLE else View.GONE
                setEventCommentOrIgnore(item)
            }
        }

        @ColorInt
        private fun getEventTitleTextColor(item: @JvmSuppressWildcards Any?): Int {
            val colorRes = if (item is String) android.R.color.holo_red_dark else android.R.color.holo_orange_dark
            return getColor(colorRes)
        }

        private fun getEventDate(item: @JvmSuppressWildcards Any?): String {
            return when (item) {
                is UnidentifiedDrivingEvent -> {
                    // For example, a duration of 3,725,000 ms is passed as 1 h 2 min 5 s with the
                    // HR, MIN and SEC labels, followed by ", " and a relative span such as "2
                    // hours ago".
                    val duration =
                        "${DateTimeUtil.formatHhMmSsSigns(item.getDurationMillis(), "HR", "MIN", "SEC")}, "
                    // withZone keeps the same instant, so the relative span computed from the
                    // millis does not depend on the zone.
                    val date = item.getStartTimeUtc().withZone(homeTimeZone)
                    duration + DateUtils.getRelativeTimeSpanString(date.millis)
                }
                is String -> {
                    DateTimeUtil.parseDate("yyyy-MM-dd", Validator.getValidString(item))
                }
                else -> ""
            }
        }

        private fun getEventTitle(item: @JvmSuppressWildcards Any?): String {
            return if (item is String) {
                getString(R.string.log_edit_requests)
            } else {
                if (item is UnidentifiedDrivingEvent) {
                    // Events are assumed to follow every String item: with 2 String items, the
                    // event at adapter position 2 gets "1. ".
                    val position = "${adapterPosition + 1 - suggestionItemsCountInList}. "
                    val title = position + getString(
                        if (item.isUnIdentified()) R.string.unidentified_driving_event
                        else R.string.proposed_driving_event
                    ) + ' '
                    // Only proposed events add the event type's display name after the title.
                    return if (item.isProposed()) {
                        title + ": ${getString(item.eldEventType?.displayName)}"
                    } else {
                        title
                    }
                }
                ""
            }
        }

        private fun setEventCommentOrIgnore(item: @JvmSuppressWildcards Any?) {
            if (item is UnidentifiedDrivingEvent) {
                if (item.isProposed() && !item.comment.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_comment).apply {
                        setIsVisible(true)
                        text = getString(R.string.comment_placeholder, item.comment ?: "")
                    }
                    return
                }
            }
            // Reached for String items, unidentified events and proposed events without a comment;
            // the explicit hide stops a recycled row from keeping an old comment.
            itemView.findViewById<TextView>(R.id.tv_comment).apply {
                setIsVisible(false)
            }
        }
    }
}
