/*
 * Lays out an offline inspection report as a RecyclerView list whose items are Section values,
 * with one view holder per section. Each setter stores its data in a field and then either inserts
 * its section or rebinds it, so binding always reads the latest field values. setReport clears the
 * list and runs the setters in a fixed order. getItemViewType and Section.ofViewType convert
 * between a section and its enum ordinal. Header and Statuses bind currentDate with a non-null
 * assertion, so setDate must run before those sections are bound.
 */
package com.ut.eld.view.inspection.pdfinspection.offline

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.api.model.BaseEldEvent
import com.ut.eld.api.model.DVIR
import com.ut.eld.chart.ChartEvent
import com.ut.eld.data.UserData
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.chat.core.room.HosValues
import com.ut.eld.view.inspection.pdfinspection.offline.viewholder.OffineReportDriverInfoViewHolder
import com.ut.eld.view.inspection.pdfinspection.offline.viewholder.OfflineReportChartViewHolder
import com.ut.eld.view.inspection.pdfinspection.offline.viewholder.OfflineReportRecapViewHolder
import com.ut.eld.view.inspection.pdfinspection.offline.viewholder.OfflineReportSignatureViewHolder
import com.ut.eld.view.inspection.pdfinspection.offline.viewholder.OfflineReportStatusesViewHolder
import com.ut.eld.view.tab.profile.data.model.Odometer
import databinding.ChartBinding
import databinding.DriverInfoBinding
import databinding.OfflineReportDvirsBinding
import databinding.OfflineReportHeaderBinding
import databinding.OfflineReportOdometersItemBinding
import databinding.RecapBinding
import databinding.SignatureBinding
import databinding.StatusesBinding
import hos.DayHos
import java.util.Locale
import org.joda.time.DateTime

class OfflineReportAdapter(private val shouldShowHeaderText: Boolean, private var displayMode: DisplayMode = DisplayMode.OfflineReport
) : AbsAdapterKt<OfflineReportAdapter.Section, RecyclerView.ViewHolder>() {

    private val hosList = arrayListOf<DayHos>()
    private val timeChartEvents = arrayListOf<ChartEvent>()
    private val allEvents = arrayListOf<BaseEldEvent>()
    private val odometers = arrayListOf<Odometer>()
    private val pairs = arrayListOf<Pair<String, String>>()
    private val dvirs = arrayListOf<DVIR>()
    private var sign: Bitmap? = null

    private var currentDate: DateTime? = null

    private var targetDateHos: HosValues? = null

    /**
     * The first call for a section inserts it, and later calls only rebind the existing item.
     */
    private fun notifySectionChanged(section: Section) {
        val indexOf = indexOf(section)

        if (indexOf == -1)
            add(section)
        else notifyItemChanged(indexOf)
    }

    private fun setDvirs(dvirs: List<DVIR>, removeSection: Boolean) {
        this.dvirs.clear()
        this.dvirs.addAll(dvirs)

        // Passing removeSection as false keeps an empty Dvir section in the list, as setReport
        // does.
        if (this.dvirs.isEmpty() && removeSection) {
            remove(Section.Dvir)
        } else {
            notifySectionChanged(Section.Dvir)
        }
    }

    private fun setHosList(list: List<DayHos>, targetDateHos: HosValues?) {
        this.targetDateHos = targetDateHos

        hosList.clear()
        hosList.addAll(list)

        // An empty list removes Recap rather than showing an empty recap.
        if (hosList.isNotEmpty()) {
            notifySectionChanged(Section.Recap)
        } else {
            remove(Section.Recap)
        }
    }

    private fun setInfoPairs(pairs: List<Pair<String, String>>) {
        this.pairs.clear()
        this.pairs.addAll(pairs)
        notifySectionChanged(Section.DriverInfo)
    }

    private fun setOdometers(odometers: List<Odometer>) {
        // When odometers are hidden for the driver, the stored list is left as it is and the
        // section is never inserted or refreshed.
        if (!UserData.driver.shouldHideOdometers()) {
            this.odometers.clear()
            this.odometers.addAll(odometers)
            notifySectionChanged(Section.Odometers)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the section's ordinal, which Section.ofViewType turns back into a
        // section.
        return get(position)!!.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = get(position)
        when (section) {
            Section.Header -> (holder as OfflineReportHeaderHolder).bind(currentDate!!)
            Section.DriverInfo -> (holder as OffineReportDriverInfoViewHolder).bind(pairs)
            Section.Odometers -> (holder as OfflineReportOdometersViewHolder).bind(odometers)
            Section.Chart -> (holder as OfflineReportChartViewHolder).refresh(timeChartEvents, targetDateHos)
            // Recap gets only the day of targetDateHos, or null when none is set.
            Section.Recap -> (holder as OfflineReportRecapViewHolder).bind(hosList, targetDateHos?.day)
            Section.Statuses -> (holder as OfflineReportStatusesViewHolder).refresh(allEvents, currentDate!!)
            Section.Sign -> (holder as OfflineReportSignatureViewHolder).bind(sign)
            Section.Dvir -> (holder as OfflineReportDvirsViewHolder).bind(dvirs)
            else -> {
            }
        }
    }

    /**
     * A Statuses holder takes the time zone abbreviation when it is created, so that value is not
     * read again when the holder is rebound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val section = Section.ofViewType(viewType)

        return when (section) {
            Section.Header -> OfflineReportHeaderHolder(OfflineReportHeaderBinding.inflate(inflater, parent, false))
            Section.DriverInfo -> OffineReportDriverInfoViewHolder(DriverInfoBinding.inflate(inflater, parent, false))
            Section.Odometers -> OfflineReportOdometersViewHolder(OfflineReportOdometersItemBinding.inflate(inflater, parent, false))
            Section.Chart -> OfflineReportChartViewHolder(ChartBinding.inflate(inflater, parent, false))
            Section.Recap -> OfflineReportRecapViewHolder(RecapBinding.inflate(inflater, parent, false))
            Section.Statuses ->
                OfflineReportStatusesViewHolder(
                        binding = StatusesBinding.inflate(inflater, parent, false),
                        timeZone = DateTimeUtil.getTimeZoneAbbreviation(),
                )

            Section.Sign -> {
                OfflineReportSignatureViewHolder(
                        binding = SignatureBinding.inflate(inflater, parent, false),
                )
            }

            else -> {
                // Dvir is the only section left for this branch.
                OfflineReportDvirsViewHolder(binding = OfflineReportDvirsBinding
                        .inflate(inflater, parent, false))
            }
        }
    }

    fun setDate(dateTime: DateTime) {
        currentDate = dateTime
        notifySectionChanged(Section.Header)
    }

    fun setReport(report: OfflineReport?) {
        // Clearing first makes every setter below insert its section rather than rebind it.
        clear()

        if (report != null) {
            // This is set here as well as in setHosList, so the Chart section still gets it when
            // setHosList is skipped in CertificationDetails mode.
            this.targetDateHos = report.targetDateHos

            setDate(report.dateTime)
            setInfoPairs(report.driverInfos)
            setOdometers(report.vehicleOdometers)
            setStatuses(report.baseEldEvents)
            setTimeChartEvents(report.timeChartEvents)
            // In CertificationDetails mode Recap is never added, since setReport starts from an
            // empty list.
            if (displayMode != DisplayMode.CertificationDetails) {
                setHosList(report.hoses, report.targetDateHos)
            }
            setDvirs(report.dvirs, false)
            setSign(report.signature)
        }
    }

    fun setSign(sign: Bitmap?) {
        this.sign = sign
        notifySectionChanged(Section.Sign)
    }

    fun setStatuses(statuses: List<BaseEldEvent>) {
        allEvents.clear()
        allEvents.addAll(statuses)

        // With no statuses, both Chart and Statuses are removed, but setReport then calls
        // setTimeChartEvents, which inserts Chart again. With statuses, Chart is inserted here and
        // that later call only rebinds it.
        if (statuses.isEmpty()) {
            remove(Section.Chart)
            remove(Section.Statuses)
        } else {
            notifySectionChanged(Section.Chart)
            notifySectionChanged(Section.Statuses)
        }
    }

    fun setTimeChartEvents(timeChartEvents: List<ChartEvent>?) {
        this.timeChartEvents.clear()
        // The parameter is nullable, but a null value throws here, so callers must pass a list.
        this.timeChartEvents.addAll(timeChartEvents!!)
        notifySectionChanged(Section.Chart)
    }

    enum class Section {
        Header,
        DriverInfo,
        Odometers,
        Chart,
        Recap,
        Statuses,
        Sign,
        Dvir,
        ;

        companion object {
            /**
             * An index outside the enum's range throws, so only ordinals from getItemViewType are
             * valid.
             */
            fun ofViewType(position: Int) = values()[position]
        }
    }

    enum class DisplayMode {
        OfflineReport,
        CertificationDetails,
        ;
    }

    companion object {
        /**
         * Joda-Time pattern that gives the full weekday, the full month name, a two-digit day and
         * a four-digit year.
         */
        private const val TIME_PATTERN = "EEEE, MMMM dd, yyyy"
    }

    private inner class OfflineReportHeaderHolder(private val binding: OfflineReportHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Header text visibility is fixed when the holder is created, from the adapter's
            // constructor flag.
            binding.usaProperty.visibility = if (shouldShowHeaderText) View.VISIBLE else View.GONE
        }

        fun bind(date: DateTime) {
            // The date is formatted in US English whatever the device locale is.
            binding.headerText.text = date.toString(TIME_PATTERN, Locale.US)
        }
    }
}
