/*
 * Shows the report for one certification date as a sectioned list, using OfflineReportAdapter in
 * its CertificationDetails mode. The date key and a display string arrive as intent extras from
 * launch. The view model reads the key, and the display string only sets the toolbar title. The
 * activity observes OfflineReportState from the view model, and pull-to-refresh asks it to reload.
 */
package com.ut.eld.view.certification

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.R
import com.ut.eld.shared.AbsListActivity
import com.ut.eld.view.inspection.ReportItemDecoration
import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReportAdapter
import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReportState

class CertificationDetailsActivity : AbsListActivity<OfflineReportAdapter.Section, OfflineReportAdapter>() {
    private val viewModel by viewModels<CertificationDetailsViewModel>()

    override fun initAdapter(): OfflineReportAdapter = OfflineReportAdapter(false, OfflineReportAdapter.DisplayMode.CertificationDetails)

    override fun initLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun onInit() {
        super.onInit()
        binding.toolbar.title = intent.getStringExtra(ARG_DISPLAY_DATE) ?: ""
        binding.recyclerView.addItemDecoration(ReportItemDecoration())
        setListColor(R.color.colorWhite)

        // Both indicators are recomputed on every emission, so any state other than Loading hides
        // them. Only Success replaces the list, so other states keep the last report on screen.
        viewModel.offlineReportObservable.observe(this) { state ->
            binding.progressBar.visibility = if (state is OfflineReportState.Loading) View.VISIBLE else View.GONE
            setIsRefreshing(state is OfflineReportState.Loading)

            if (state is OfflineReportState.Success) {
                adapter.setReport(state.report)
            }
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        viewModel.refresh()
    }

    companion object {
        /**
         * This key is public because CertificationDetailsViewModel reads the same extra from its
         * SavedStateHandle, which is filled from the intent extras.
         */
        const val ARG_DATE = "ARG_DATE"
        private const val ARG_DISPLAY_DATE = "ARG_DISPLAY_DATE"

        fun launch(activity: Activity?, dateKey: String, displayDate: String) {
            // A null activity silently launches nothing.
            activity ?: return

            Intent(activity, CertificationDetailsActivity::class.java)
                .apply {
                    putExtra(ARG_DATE, dateKey)
                    putExtra(ARG_DISPLAY_DATE, displayDate)
                }
                .let(activity::startActivity)
        }
    }
}
