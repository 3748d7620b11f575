/*
 * Shows driver information as a two-column grid of key/value cells inside a nested RecyclerView,
 * with divider lines drawn between cells. The outer holder sets up the grid, the dividers and the
 * inner adapter once, in init. Each bind passes a new list of pairs to the inner adapter, which
 * replaces its contents and redraws every row. Each pair becomes one PairHolder cell, with the key
 * in one text view and the value in the other.
 */
package com.ut.eld.view.inspection.pdfinspection.offline.viewholder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.R
import databinding.DriverInfoBinding
import databinding.PairItemBinding

class OffineReportDriverInfoViewHolder(binding: DriverInfoBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Created once per holder and reused across binds; it keeps its own list of the pairs.
     */
    private val adapter = PairsAdapter()

    init {
        // Span count 2 in the default vertical orientation fills each row left to right, two cells
        // at a time, so 5 pairs give 3 rows with a single cell in the last.
        val layoutManager = GridLayoutManager(itemView.context, 2)
        binding.recViewDriverInfo.layoutManager = layoutManager

        // A HORIZONTAL divider draws lines between cells that sit side by side, which is why it
        // takes the vertical_divider drawable; the !! throws if that drawable cannot be resolved.
        binding.recViewDriverInfo.addItemDecoration(
            DividerItemDecoration(binding.recViewDriverInfo.context, DividerItemDecoration.HORIZONTAL)
                .apply {
                    setDrawable(ContextCompat.getDrawable(binding.recViewDriverInfo.context, R.drawable.vertical_divider)!!)
                }
        )

        // A VERTICAL divider draws lines between rows, so it takes the horizontal_divider
        // drawable.
        binding.recViewDriverInfo.addItemDecoration(
            DividerItemDecoration(binding.recViewDriverInfo.context, DividerItemDecoration.VERTICAL)
                .apply {
                    setDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.horizontal_divider)!!)
                }
        )
        binding.recViewDriverInfo.adapter = adapter
    }

    fun bind(pairs: List<Pair<String, String>>) {
        adapter.refresh(pairs)
    }

    inner class PairsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val pairs = mutableListOf<Pair<String, String>>()

        override fun getItemCount() = pairs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            PairHolder(PairItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PairHolder) {
                pairs[position]?.let { holder.bind(it) }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        fun refresh(pairs: List<Pair<String, String>>) {
            this.pairs.clear()
            this.pairs.addAll(pairs)
            notifyDataSetChanged()
        }
    }

    private class PairHolder(private val binding: PairItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * These getters read from the binding on each access instead of keeping their own
         * references to the views.
         */
        private val tvKey: TextView get() = binding.tvKey

        private val tvValue: TextView get() = binding.tvValue

        fun bind(info: Pair<String, String>) {
            tvKey.text = info.first
            tvValue.text = info.second
        }
    }
}
