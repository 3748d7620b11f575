/*
 * Fills the recap section with the target day's total worked and remaining time, plus a strip of
 * seven per-day worked totals. The public bind puts list indexes 0 to 6 into cells day1 to day7.
 * Each cell shows the hours worked over a date label. Worked time is driving millis plus on-duty
 * millis.
 */
package com.ut.eld.view.inspection.pdfinspection.offline.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.shared.DateTimeUtil
import databinding.RecapBinding
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import hos.DayHos
import java.util.Locale

class OfflineReportRecapViewHolder(private val binding: RecapBinding) : RecyclerView.ViewHolder(binding.root) {

    // Parameters run from the oldest day to the newest; day1 shows the newest one.
    private fun bind(day7: String, day6: String, day5: String, day4: String, day3: String, day2: String, day1: String) {
        binding.day1.text = day1
        binding.day2.text = day2
        binding.day3.text = day3
        binding.day4.text = day4
        binding.day5.text = day5
        binding.day6.text = day6
        binding.day7.text = day7
    }

    /**
     * An index past the end of the list, or a null entry, gives an empty string, so a list with 3
     * entries fills day1 to day3 and leaves day4 to day7 blank. Any other entry gives "HH:MM\nMMM
     * dd".
     */
    private fun getDayWorkedTotal(item: List<DayHos?>, day: Int): String {
        val dayHos = if (day < item.size) item[day] else null
        return if (dayHos == null) {
            ""
        } else getFormattedTime(dayHos).let {
            DateTimeUtil.formatHhMm(getWorkedTotal(dayHos)) +
                "\n$it"
        }
    }

    /**
     * The date is read as UTC millis and moved to the home terminal zone before it is cut to the
     * day, so the label shows the home-terminal calendar day. For example, 02:00 UTC in a UTC-5
     * zone is labeled with the previous day.
     */
    private fun getFormattedTime(dayHos: DayHos): String =
        DateTime(dayHos.date, DateTimeZone.UTC)
            .withZone(DateTimeUtil.getHomeTerminalTimeZone())
            .withTimeAtStartOfDay()
            .toString("MMM dd", Locale.US)

    private fun getWorkedTotal(dayHos: DayHos) = dayHos.driveMillis + dayHos.onDutyMillis

    fun bind(days: List<DayHos?>, targetDateHos: DayHos?) {
        // When targetDateHos is null, both total fields keep the text they already had.
        targetDateHos?.let {
            binding.totalWorked.text = DateTimeUtil.formatHhMm(getWorkedTotal(it))
            binding.remaining.text = DateTimeUtil.formatHhMm(targetDateHos.remainingMillis)
        }
        bind(
            getDayWorkedTotal(days, 6),
            getDayWorkedTotal(days, 5),
            getDayWorkedTotal(days, 4),
            getDayWorkedTotal(days, 3),
            getDayWorkedTotal(days, 2),
            getDayWorkedTotal(days, 1),
            getDayWorkedTotal(days, 0)
        )
    }
}
