/*
 * Lists one day's duty status events and opens the edit screen for a tapped event. A fragment
 * starts it through the companion, which packs the day, its UTC start and end, and a today flag
 * into the intent. onInit hands that intent to DutyStatusListViewModel, and onInflated observes
 * that view model's events for the window. That window comes from lateinit fields, so init must
 * have run before the observation. Each emitted list is shown only while UserData.selectedDayHos
 * is set; otherwise the update is dropped.
 */
package com.ut.eld.view.tab.log.list

import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.R
import com.ut.eld.api.model.EldEvent
import com.ut.eld.data.UserData
import com.ut.eld.shared.AbsListActivity
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.dutystatus.modify.ModifyDutyStatusActivity
import com.ut.eld.view.tab.log.view.DutyStatusEventsListAdapter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DutyStatusListActivity : AbsListActivity<EldEvent, DutyStatusEventsListAdapter>() {

    private val viewModel by viewModels<DutyStatusListViewModel>()

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        val verticalMargins = resources.getDimensionPixelSize(R.dimen.spacing_medium)
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // A view not yet bound gives NO_POSITION, which falls through to the else branch.
                val position = parent.getChildAdapterPosition(view)

                when (position) {
                    0 -> {
                        // first element
                        outRect.top = verticalMargins
                    }
                    // With a single item, position 0 matches the first branch, so that item gets a
                    // top margin but no bottom margin.
                    adapter.itemCount - 1 -> {
                        // last element
                        outRect.bottom = verticalMargins
                    }
                    else -> {
                        // other element
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                }
            }
        }
    }

    override fun initAdapter(): DutyStatusEventsListAdapter {
        val adapter = DutyStatusEventsListAdapter(false)
        adapter.listener = object : DutyStatusEventsListAdapter.OnStatusListAdapterListener {
            override fun onEditStatusClick(
                status: EldEvent,
                currentDate: DateTime,
                statusEndTime: DateTime,
                isLast: Boolean
            ) {
                // Uses the view model's day and day end rather than the callback's currentDate and
                // statusEndTime; the flag is true only for the last status of today's list.
                ModifyDutyStatusActivity.start(this@DutyStatusListActivity, viewModel.date, viewModel.dayEnd, status, viewModel.isToday && isLast)
            }

            override fun onSeeAllStatusesClick(currentDate: DateTime) {
                // Do nothing
            }
        }
        return adapter
    }

    override fun onInflated() {
        super.onInflated()
        setSwipeRefreshEnabled(false)
        setToolbarTitle(viewModel.date.toString("E, MMM dd"))

        // The getter asks the repository for a LiveData on each read, so it is read once here; it
        // needs dayStart and dayEnd already set by init.
        viewModel.transformedDutyStatuses.observe(this) { transformedDutyStatuses ->
            UserData.selectedDayHos ?.let { selectedDayHos ->
                adapter.refresh(transformedDutyStatuses, selectedDayHos)
            }
        }
    }

    override fun onInit() {
        super.onInit()

        viewModel.init(intent)
    }

    companion object {
        const val ARG_DATE = "ARG_DATE"
        const val ARG_DAY_START = "ARG_DAY_START"
        const val ARG_DAY_END = "ARG_DAY_END"
        const val ARG_IS_TODAY = "ARG_IS_TODAY"

        fun start(fragment: Fragment, date: DateTime) {
            // Midnight in the date's own zone, then shown in UTC as the same instant; a midnight
            // at UTC−5 becomes 05:00 UTC.
            val dayStart = date
                .withTimeAtStartOfDay()
                .withZone(DateTimeZone.UTC)
            // The next local midnight, so the window covers one local day; on a daylight-saving
            // change day it spans 23 or 25 hours.
            val dayEnd = date
                .plusDays(1)
                .withTimeAtStartOfDay()
                .withZone(DateTimeZone.UTC)
            // Plain string equality, so it holds only if the home-time key uses the same
            // yyyy-MM-dd form.
            val isToday = date.toString("yyyy-MM-dd") == DateTimeUtil.homeTimeNowAsStringKey()
            start(fragment, date, dayStart, dayEnd, isToday)
        }

        fun start(fragment: Fragment, date: DateTime, dayStart: DateTime, dayEnd: DateTime, isToday: Boolean) {
            val intent = Intent(fragment.context, DutyStatusListActivity::class.java)
            // DateTime goes in as a Serializable extra and is read back with getSerializableExtra
            // in the view model.
            intent.putExtra(ARG_DATE, date)
            intent.putExtra(ARG_DAY_START, dayStart)
            intent.putExtra(ARG_DAY_END, dayEnd)
            intent.putExtra(ARG_IS_TODAY, isToday)
            fragment.startActivity(intent)
        }
    }
}
