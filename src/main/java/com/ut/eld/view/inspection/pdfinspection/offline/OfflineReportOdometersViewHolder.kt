/*
 * Shows the odometer section of an offline report as a nested list with one row per reading. bind
 * passes the list to the inner Adapter and shows the no-records text and three divider views only
 * when the list is empty. Each row looks up the vehicle name through the app's vehicle list use
 * case and shows the start, end and distance values.
 */
package com.ut.eld.view.inspection.pdfinspection.offline

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.App
import com.ut.eld.setIsVisible
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.view.tab.profile.data.model.Odometer
import databinding.ItemOdometerBinding
import databinding.OfflineReportOdometersItemBinding

class OfflineReportOdometersViewHolder(private val binding: OfflineReportOdometersItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

    /**
     * Created together with the holder and attached in init; bind only refreshes its contents.
     */
    var adapter = Adapter()

    init {
        binding.recyclerView.layoutManager = LinearLayoutManager(itemView.context)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = adapter
    }

    fun bind(odometers: List<Odometer>) {
        adapter.refresh(odometers)
        // The no-records label and the three dividers share one condition: visible only for an
        // empty list.
        binding.noRecords.setIsVisible(odometers.isEmpty())
        binding.leftDiv.setIsVisible(odometers.isEmpty())
        binding.rightDiv.setIsVisible(odometers.isEmpty())
        binding.bottomDiv.setIsVisible(odometers.isEmpty())
    }

    inner class Adapter : AbsAdapterKt<Odometer, Adapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemOdometerBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
            )
            return Holder(binding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(get(position))
        }

        inner class Holder(
                private val binding: ItemOdometerBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            @SuppressLint("SetTextI18n")
            fun bind(odometer: Odometer?) {
                binding.vehicleName.text = App.getInstance().vehicleListUseCase.getVehicleNameById(
                        vehId = odometer?.vehicleId
                )
                binding.start.text = odometer?.start.toString()
                binding.end.text = odometer?.end.toString()
                binding.distance.text = "${odometer?.distance} mi"
                // The divider is made visible on every row.
                binding.divider.visibility = View.VISIBLE
            }

        }

    }

}
