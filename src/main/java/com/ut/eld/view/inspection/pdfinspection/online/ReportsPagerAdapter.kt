package com.ut.eld.view.inspection.pdfinspection.online

import androidx.fragment.app.FragmentManager
import com.ut.eld.api.body.LogReportResponse
import com.ut.eld.shared.DateTimeUtil
import androidx.fragment.app.FragmentPagerAdapter

class ReportsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val reports = mutableListOf<LogReportResponse.Report>()
    private val fragments = mutableListOf<InspectionDayFragment>()

    fun get(position: Int): LogReportResponse.Report? {
        return if (position < reports.size) {
            reports[position]
        } else {
            null
        }
    }

    fun setReports(reports: List<LogReportResponse.Report>) {
        this.reports.addAll(reports)
        notifyDataSetChanged()
    }

    /**
     * Fragments are created lazily and cached. A position past the cache fills the cache
     * up to that position, so each cached index matches its position.
     */
    override fun getItem(position: Int): InspectionDayFragment {
        while (fragments.size <= position) {
            fragments.add(InspectionDayFragment.newInstance(fragments.size))
        }
        return fragments[position]
    }

    override fun getCount() = reports.size

    override fun getPageTitle(position: Int): CharSequence {
        // The title is the report date parsed with the yyyy-MM-dd pattern.
        return DateTimeUtil.parseDate("yyyy-MM-dd", reports[position].date)
    }
}
