/*
 * Draws one day's duty chart. refresh always clears the chart first and sets data only when HOS
 * values exist, so a null hos leaves the chart empty rather than showing the previous data.
 */
package com.ut.eld.view.inspection.pdfinspection.offline.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.chart.ChartEvent
import com.ut.eld.view.chat.core.room.HosValues
import databinding.ChartBinding

class OfflineReportChartViewHolder(private val binding: ChartBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun refresh(chartEvents: List<ChartEvent?>?, hos: HosValues?) {
        binding.chart.clear()
        if (hos != null) {
            binding.chart.setData(hos, chartEvents, false)
        }
    }
}
