/*
 * Shows seven days of inspection reports in a landscape view pager, using server reports when they
 * load and offline per-day pages when the request fails. Landscape orientation is forced when
 * fetching starts and released in onDestroy. An observer is registered on the activity-scoped view
 * model's report stream before the reports are requested, and the result decides which adapter the
 * pager gets.
 */
package com.ut.eld.view.inspection.pdfinspection

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import com.ut.eld.AbsFragment
import com.ut.eld.api.Resource
import com.ut.eld.api.body.LogReportResponse
import com.ut.eld.data.UserData
import com.ut.eld.databinding.FragmentInspection7DaysBinding
import com.ut.eld.setIsVisible
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReportPagerAdapter
import com.ut.eld.view.inspection.pdfinspection.online.ReportsPagerAdapter
import org.joda.time.DateTime

class Inspection7DaysFragment : AbsFragment<FragmentInspection7DaysBinding>(FragmentInspection7DaysBinding::inflate) {

    companion object {
        fun newInstance() = Inspection7DaysFragment()
    }

    private val viewModel by activityViewModels<Inspection7DaysViewModel>()
    private lateinit var pagerAdapter: FragmentPagerAdapter

    private fun fetchData() {
        activity?.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
        viewModel.serverReportsLiveData.observe(this) { response: Resource<LogReportResponse>? ->
            if (response != null) {
                binding.progress.setIsVisible(response.isLoading)
                // Each successful result builds a new online adapter and requests the PDF for the
                // first page.
                if (response.isSuccesfullAndHasData()) {
                    pagerAdapter = ReportsPagerAdapter(childFragmentManager)
                    binding.viewPager.adapter = pagerAdapter
                    (pagerAdapter as ReportsPagerAdapter).setReports(response.data!!.reports)
                    viewModel.getPdfByPagePosition(0)
                } else if (response.isError) {
                    // Offline fallback: dates starting from today minus seven days, with today
                    // appended, then reversed so today is the first page.
                    val today = DateTimeUtil.homeTimeNow()
                    val days = ArrayList<DateTime>()
                    days.addAll(DateTimeUtil.daysBetweenDates(today.minusDays(7), today))
                    days.add(today)
                    days.reverse()

                    // Uses an empty name when no last location is known.
                    val adapter = OfflineReportPagerAdapter(childFragmentManager, UserData.lastLocation?.geoCodedName ?: "")
                    adapter.setDates(days)
                    binding.viewPager.adapter = adapter
                }
            }
        }
        // Requested after the observer is attached, so the loading and result states reach it.
        viewModel.getServerReports()
    }

    override fun onInflated() {
        super.onInflated()
        fetchData()
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands orientation back to the system when the fragment is destroyed.
        activity?.requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
    }
}
