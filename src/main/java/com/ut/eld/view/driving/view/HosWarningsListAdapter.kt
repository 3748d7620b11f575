/*
 * A RecyclerView adapter over its own list of HosWarning items. refresh replaces the whole list
 * and redraws every row. Each bind fills the text and the time left, and shows the exclamation
 * mark for a passed limit. It then picks which connector lines show from the orientation and the
 * row's position.
 */
package com.ut.eld.view.driving.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.R
import com.ut.eld.api.model.HosWarning
import com.ut.eld.shared.DateTimeUtil
import databinding.WarningDrivingBinding

/**
 * The HOS warnings of the driving screen, joined by a line: across the screen when [isHorizontal],
 * down it otherwise. A passed limit gets the exclamation mark.
 */
class HosWarningsListAdapter(private val isHorizontal: Boolean) :
    RecyclerView.Adapter<HosWarningsListAdapter.ViewHolder>() {

    class ViewHolder(val binding: WarningDrivingBinding) : RecyclerView.ViewHolder(binding.root)

    private val items = mutableListOf<HosWarning>()

    @SuppressLint("NotifyDataSetChanged")
    fun refresh(newItems: List<HosWarning>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(WarningDrivingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            tvViolation.text = item.text
            tvDescription.text = root.context.getString(R.string.hos_warning_left, DateTimeUtil.formatHhMm(item.millisLeft))
            // Zero or less left means the limit is passed.
            imgExclamation.isVisible = item.millisLeft <= 0
            // Lines join neighbours only: vertically, one under each row but the last;
            // horizontally, a left line from the second row on and a right line before the last.
            line?.isVisible = !isHorizontal && position < items.size - 1
            lineLeft?.isVisible = isHorizontal && position > 0
            lineRight?.isVisible = isHorizontal && position < items.size - 1
        }
    }
}
