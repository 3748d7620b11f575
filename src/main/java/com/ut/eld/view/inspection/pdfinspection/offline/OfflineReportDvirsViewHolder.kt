/*
 * Shows the DVIR section of an offline inspection report as a nested list that does not scroll on
 * its own. The outer holder keeps its own list of DVIRs, and the inner Adapter reads that list by
 * position. bind refills the list, refreshes the adapter and collapses the section to zero height
 * when the list is empty. Each DvirHolder row takes the driver name and carrier from the current
 * driver in UserData, and the rest from the DVIR. It formats the time in the home terminal time
 * zone and decodes Base64 signature images through Glide.
 */
package com.ut.eld.view.inspection.pdfinspection.offline

import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ut.eld.R
import com.ut.eld.api.model.DVIR
import com.ut.eld.data.UserData
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.tab.dvir.data.DvirStatus
import databinding.OfflineReportDvirsBinding
import java.util.Locale

class OfflineReportDvirsViewHolder(binding: OfflineReportDvirsBinding) :
        RecyclerView.ViewHolder(binding.root) {

    /**
     * The inner Adapter holds no list of its own and reads this one for both its count and its
     * rows, so only bind should change it.
     */
    private val dvirs = mutableListOf<DVIR>()

    init {
        itemView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            val binding = this@apply
            binding.layoutManager = LinearLayoutManager(itemView.context)
            // With nested scrolling off, the outer report list does the scrolling and this list
            // lays out all of its rows inline.
            binding.isNestedScrollingEnabled = false
            binding.adapter = Adapter()
        }
    }

    fun bind(dvirs: List<DVIR>) {
        // The list is refilled in place rather than reassigned, because the Adapter reads this
        // same instance.
        this@OfflineReportDvirsViewHolder.dvirs.clear()
        this@OfflineReportDvirsViewHolder.dvirs.addAll(dvirs)
        // A full refresh is used because the new list can differ from the old one anywhere.
        itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()
        // Collapse the section when there are no DVIRs
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        // WRAP_CONTENT restores the height on a later bind that has items, since a recycled holder
        // may still carry the zero height.
        layoutParams.height = if (dvirs.isEmpty()) 0 else RecyclerView.LayoutParams.WRAP_CONTENT
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return dvirs.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is DvirHolder -> {
                    // The driver is read again for each row, so every row shows the current
                    // driver's name and company rather than anything stored in the DVIR.
                    val user = UserData.getDriver()
                    holder.bind(
                            user.firstName + " " + user.lastName,
                            user.companyName,
                            dvirs[position]
                    )
                }
            }
        }

        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): RecyclerView.ViewHolder {
            return DvirHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_offline_report_dvir, parent, false)
            )
        }

    }

    private inner class DvirHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The zone is read once, when the holder is created; if it is null, bind leaves the date
         * view untouched.
         */
        private val timeZone = DateTimeUtil.getHomeTerminalTimeZone()
        private val tvDriverName = itemView.findViewById<TextView>(R.id.tv_driver_name)
        private val tvDescription = itemView.findViewById<TextView>(R.id.tv_description)
        private val tvDateTime = itemView.findViewById<TextView>(R.id.tv_date_time)
        private val tvLocation = itemView.findViewById<TextView>(R.id.tv_location)
        private val tvVehicle = itemView.findViewById<TextView>(R.id.tv_vehicle)
        private val tvCarrier = itemView.findViewById<TextView>(R.id.tv_carrier)
        private val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
        private val ivDriverSign = itemView.findViewById<ImageView>(R.id.iv_sign)
        private val ivMechanicSign = itemView.findViewById<ImageView>(R.id.iv_mechanic_sign)
        private val mechanicSignContainer = itemView.findViewById<View>(R.id.layout_mechanic_sign)

        /**
         * Maps the four known statuses to labels; any other status shows "NA".
         */
        private fun toStringStatus(status: DvirStatus): String {
            return when (status) {
                DvirStatus.None -> "No defects found"
                DvirStatus.Fixed -> "Fixed"
                DvirStatus.NotFixed -> "Not Fixed"
                DvirStatus.WorkOnIt -> "Working On It"
                else -> "NA"
            }
        }

        fun bind(driverName: String, carrier: String, dvir: DVIR) {
            timeZone?.let {
                // The Joda pattern gives the full weekday, the full month name, a two-digit day,
                // 12-hour time with AM/PM, a four-digit year and the zone. Locale.US keeps the
                // names in English whatever the device language is.
                tvDateTime.text = dvir.time.withZone(it).toString(TIME_PATTERN, Locale.US)
            }
            tvDriverName.text = driverName
            tvCarrier.text = carrier
            tvVehicle.text = dvir.vehicleId
            tvStatus.text = toStringStatus(dvir.status)
            tvLocation.text = dvir.location
            tvDescription.text = dvir.description
            // The mechanic signature block is shown only when that signature string has content.
            mechanicSignContainer.visibility =
                    if (!dvir.mechanicSign!!.sign.isNullOrEmpty()) View.VISIBLE else View.GONE
            val mechanicSign = dvir.mechanicSign!!.sign
            val driverSign = dvir.driverSign!!.sign
            // The signature string is Base64 text; it is decoded to bytes with the DEFAULT flags,
            // and Glide loads those bytes as an image.
            if (!mechanicSign.isNullOrEmpty()) {
                Glide.with(itemView.context)
                        .load(Base64.decode(mechanicSign, Base64.DEFAULT))
                        .into(ivMechanicSign)
            }
            if (!driverSign.isNullOrEmpty()) {
                Glide.with(itemView.context)
                        .load(Base64.decode(driverSign, Base64.DEFAULT))
                        .into(ivDriverSign)
            } else {
                // A recycled row may still show an earlier driver signature, so the view is
                // cleared when this DVIR has none.
                Glide.with(itemView.context).clear(ivDriverSign)
            }


        }

    }

    companion object {
        /**
         * Used only for the DVIR time in DvirHolder.bind.
         */
        private const val TIME_PATTERN = "EEEE, MMMM dd, hh:mm a yyyy z"
    }

}
