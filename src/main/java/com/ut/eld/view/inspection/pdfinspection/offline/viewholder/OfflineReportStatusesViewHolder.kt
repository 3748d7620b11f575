/*
 * Lists one day's duty-status and certification events as numbered table rows for the offline
 * inspection report. refresh must run before any row binds. It stores the selected date, the
 * read-only flag and the day's start, which the inner Holder reads when it formats times and shows
 * or hides the vehicle column. Duty rows show the status, start time, vehicle, location, odometer,
 * engine hours, annotation and driving duration. Certification rows show a label, vehicle,
 * location and time. When the driver's setting asks for it, the odometer and engine-hours columns
 * are hidden in both the header and the rows.
 */
package com.ut.eld.view.inspection.pdfinspection.offline.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.api.model.BaseEldEvent
import com.ut.eld.data.UserData
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.DrivingStatusUtil
import com.ut.eld.shared.Logger
import com.ut.eld.view.inspection.pdfinspection.offline.TruckStatsFormatter
import databinding.StatusItemBinding
import databinding.StatusesBinding
import certification.CertificationEntity
import duty.EventTypeLabels
import app.event.model.DutyEventHelper
import app.event.model.DutyEvent
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class OfflineReportStatusesViewHolder(
    private val binding: StatusesBinding,
    timeZone: String
) : RecyclerView.ViewHolder(binding.root), DrivingStatusUtil {

    private val adapter = Adapter()

    /**
     * Date from the last refresh; getCertificationTime compares it with each certification's date
     * to choose between a time-only format and a date-and-time format.
     */
    private var dateTime: DateTime? = null

    /**
     * Looked up per date from UserData on each refresh; when true, the vehicle column and its
     * dividers are shown.
     */
    private var isProfileReadOnly = false

    /**
     * Reading this before it is assigned throws, and getRealStartTime reads it. The adapter only
     * receives items in refresh, after this field is set, so rows cannot bind before then.
     */
    private lateinit var dayStartUTC: DateTime

    private lateinit var dayEndUTC: DateTime

    private var isToday = false

    /**
     * Read once at construction, so a later change to the driver setting does not reach this
     * holder.
     */
    private val isHideOdometersAndEngineHours = UserData.driver.hideOdometersAndEngineHours

    private val homeTimeZone: DateTimeZone = DateTimeUtil.getHomeTerminalTimeZone()

    init {
        binding.statusesRecycler.layoutManager = LinearLayoutManager(itemView.context)
        binding.statusesRecycler.adapter = adapter
        binding.statusesRecycler.setHasFixedSize(true)
        // The header label shows the timezone string passed to the constructor.
        binding.timeZoneText.text = itemView.context.getString(R.string.time_with_timezone, timeZone)
        if (isHideOdometersAndEngineHours) {
            with(binding) {
                engineHoursHeader.visibility = View.GONE
                odometerHeader.visibility = View.GONE
                engineHoursLabel.visibility = View.GONE
                odometerLabel.visibility = View.GONE
            }
        }
    }

    fun refresh(statuses: List<BaseEldEvent>, time: DateTime) {
        dateTime = time
        val currentDate = time.toString("yyyy-MM-dd")
        isProfileReadOnly = UserData.isProfileReadOnly(currentDate)
        val today = DateTimeUtil.homeTimeNowAsStringKey()
        isToday = time.toString("yyyy-MM-dd") == today
        // Midnight is found in the zone that time carries. withZone keeps that same instant and
        // only changes the zone used when it is printed.
        dayStartUTC = time.withTimeAtStartOfDay().withZone(homeTimeZone)
        dayEndUTC = dayStartUTC.plusDays(1)

        adapter.refresh(statuses)
        // The vehicle column in the header follows the read-only flag, as the vehicle cell does in
        // each duty row.
        binding.vehicleDividerMain.isVisible = isProfileReadOnly
        binding.vehicleMain.isVisible = isProfileReadOnly
    }

    /**
     * Items come in through refresh and are read back by position through the AbsAdapterKt base
     * class.
     */
    private inner class Adapter : AbsAdapterKt<BaseEldEvent, Adapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = StatusItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return Holder(binding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(get(position))
        }

        private inner class Holder(private val binding: StatusItemBinding) : RecyclerView.ViewHolder(binding.root) {

            init {
                // This runs once per created holder, and recycled holders keep it, so every row
                // hides the same columns as the header.
                if (isHideOdometersAndEngineHours) {
                    with(binding) {
                        engineHoursLabel.visibility = View.GONE
                        odometerLabel.visibility = View.GONE
                        engineHours.visibility = View.GONE
                        odometer.visibility = View.GONE
                    }
                }
            }

            fun bind(item: BaseEldEvent) {
                val data = item.parcelable
                // Holders are recycled, so every field is cleared first. Otherwise a certification
                // row, which never sets odometer, engine hours or annotation, would show the
                // previous row's values.
                binding.statusName.text = ""
                binding.rowNumber.text = ""
                binding.startTime.text = ""
                binding.tvVehicle.text = ""
                binding.remark.text = ""
                binding.odometer.text = ""
                binding.engineHours.text = ""
                binding.annotation.text = ""
                binding.durationText.text = ""

                // Row numbers start at 1, from the adapter position.
                binding.rowNumber.text = (absoluteAdapterPosition + 1).toString()

                when (data) {
                    is DutyEvent -> {
                        binding.statusName.text = getTruncatedStatusName(EventTypeLabels.toEventType(data.eventType))
                        binding.startTime.text = getRealStartTime(item)

                        binding.vehicleDivider.isVisible = isProfileReadOnly
                        binding.tvVehicle.isVisible = isProfileReadOnly

                        // The vehicle name is left empty when the application context is not App
                        // or when the lookup gives null.
                        val app = itemView.context?.applicationContext as? App
                        val vehicleName = app?.vehicleListUseCase?.getVehicleNameById(data.vehicleId) ?: ""
                        binding.tvVehicle.text = vehicleName

                        binding.remark.text = data.location
                        binding.odometer.text = TruckStatsFormatter.formatOdometer(data.odometer)
                        binding.engineHours.text = TruckStatsFormatter.formatEngineHours(data.engineHours)
                        binding.annotation.text = data.annotation
                        // Duration, in HH:MM, is shown only for driving events.
                        binding.durationText.text = if (DutyEventHelper.isDriving(data.eventType)) {
                            DateTimeUtil.formatHhMm(data.duration)
                        } else ""

                    }
                    is CertificationEntity -> {
                        binding.statusName.text = itemView.context.getString(R.string.cert)

                        val app = itemView.context?.applicationContext as? App
                        val vehicleName = app?.vehicleListUseCase?.getVehicleNameById(data.vehicleId) ?: ""
                        binding.tvVehicle.text = vehicleName

                        binding.remark.text = data.location
                        binding.startTime.text = getCertificationTime(item)
                        Logger.d("REPORT_TIME", "selected ${getCertificationTime(item)}")
                    }
                }
            }

            /**
             * When the certification's home-zone date differs from the report date, the row shows
             * the date and time on two lines; otherwise it shows the time only. For example, a
             * certification made the next day for this log shows the full date.
             */
            private fun getCertificationTime(event: BaseEldEvent): String {
                return event.dateTime.withZone(homeTimeZone).toString(
                    if (dateTime?.toString("yyyy-MM-dd") !=
                        event.dateTime.withZone(homeTimeZone).toString("yyyy-MM-dd")
                    ) DATE_TIME_PATTERN
                    else
                        DATE_PATTERN
                )
            }

            /**
             * An event that started before this day's midnight, carried over from the previous
             * day, is shown as starting at midnight. When time is in the home zone, an event that
             * began at 22:00 the day before therefore reads 12:00:00 AM.
             */
            private fun getRealStartTime(event: BaseEldEvent) =
                if (event.dateTime.millis < dayStartUTC.millis) {
                    dayStartUTC
                        .withZone(homeTimeZone)
                        .toString(DATE_PATTERN)
                } else {
                    event.dateTime.withZone(homeTimeZone).toString(DATE_PATTERN)
                }
        }
    }

    companion object {
        /**
         * Joda patterns: hh is the 12-hour clock and aa is the AM/PM marker.
         */
        private const val DATE_PATTERN = "hh:mm:ss aa"
        private const val DATE_TIME_PATTERN = "MM/dd/yyyy\nhh:mm:ss aa"
    }
}
