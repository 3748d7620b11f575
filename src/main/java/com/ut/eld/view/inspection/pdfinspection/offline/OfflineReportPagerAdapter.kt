/*
 * Pages the offline report by day. setDates replaces the whole day list and notifies the pager,
 * and each page's fragment is built from its date, the shared location string and its position.
 */
package com.ut.eld.view.inspection.pdfinspection.offline

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import org.joda.time.DateTime
import java.util.Locale

/** The offline report, one page (OfflineReportFragment) for each day, headed by [locationString]. */
class OfflineReportPagerAdapter(fm: FragmentManager, private val locationString: String) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val dates = mutableListOf<DateTime>()

    fun setDates(dates: List<DateTime>) {
        this.dates.clear()
        this.dates.addAll(dates)
        // Without this notification the pager would keep its old count and pages.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = OfflineReportFragment.newInstance(dates[position], locationString, position)

    override fun getCount() = dates.size

    /**
     * The US locale keeps month names in English whatever the device language.
     */
    override fun getPageTitle(position: Int): CharSequence = dates[position].toString("MMM dd, yyyy", Locale.US)
}
