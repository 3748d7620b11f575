/*
 * Draws a four-row duty graph on an inner view and adds one legend entry for each kind of mark
 * present. setData derives the day's bounds, the sorted events and the marks, rebuilds the legend
 * and asks the grid to redraw. onDraw then reads those same fields. clear and selectViolation
 * change that state and trigger a redraw too.
 */
package com.ut.eld.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ut.eld.EldEventType
import com.ut.eld.R
import com.ut.eld.api.model.HosViolation
import com.ut.eld.view.chat.core.room.HosValues
import org.joda.time.DateTime

/**
 * A day's graph of duty statuses: one row each for off duty, sleeper, driving and on duty over 24
 * hours, with the marks of the day (adverse driving, split sleeper, 34-hour restart) named in a
 * legend below it, and the selected violation's time.
 */
class TimeChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Bounds of the shown day in epoch milliseconds. While dayEnd is 0, onDraw draws only the
     * empty grid.
     */
    private var dayStart = 0L
    private var dayEnd = 0L
    /**
     * Where the last status line stops: now for today, capped at the day's end.
     */
    private var drawnUntil = 0L
    /** The day's events drawn, oldest first. */
    var events: List<ChartEvent> = emptyList()
        private set
    /**
     * Each mark's type and time span; a single instant is a range from a time to itself.
     */
    private var marks: List<Pair<ChartColorType, LongRange>> = emptyList()
    private var violation: HosViolation? = null

    private val grid = Grid(context)
    private val legend = LinearLayout(context)
    /**
     * One reusable legend view per type. setData binds it again each time, and onDraw takes its
     * paint for that type's marks.
     */
    private val legends = ChartColorType.values().associateWith { ChartLegendView(context, null) }

    init {
        orientation = VERTICAL
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.chart_height)))
        addView(legend)
    }

    /**
     * [hos]'s day with its [events] (the status the day starts in first); [isToday]: the last
     * status runs until now, else until the day's end.
     */
    fun setData(hos: HosValues, events: List<ChartEvent?>?, isToday: Boolean) {
        // With no day on the values, the chart is cleared instead.
        val day = hos.day ?: return clear()
        dayStart = day.dayStart().millis
        dayEnd = day.dayStart().plusDays(1).millis
        // For example, viewing today at 10:00, the last status is drawn up to 10:00. Any other day
        // runs it to the day's end.
        drawnUntil = if (isToday) minOf(DateTime.now().millis, dayEnd) else dayEnd
        // Nulls are dropped and events sorted by time, since onDraw runs each status until the
        // next one starts.
        this.events = events.orEmpty().filterNotNull().sortedBy { it.time }
        // Split sleeper counts only when its start is not negative, and the restart only when it
        // falls inside this day. Each adverse driving event adds one instant mark.
        marks = listOfNotNull(
            day.takeIf { it.spbStart >= 0 }?.let { ChartColorType.Ssb to it.spbStart..it.spbEnd },
            day.takeIf { it.cycleRestartAt in dayStart until dayEnd }?.let { ChartColorType.Hos34 to it.cycleRestartAt..it.cycleRestartAt },
        ) + this.events.filter { it.type == EldEventType.AdverseDrivingConditions }.map { ChartColorType.Adc to it.time..it.time }
        legend.removeAllViews()
        // One legend entry per type present, in first-seen order, however many marks share it.
        marks.map { it.first }.distinct().forEach { type ->
            legends.getValue(type).bind(context.getString(labelOf(type)), type)
            legend.addView(legends.getValue(type))
        }
        grid.invalidate()
    }

    fun clear() {
        events = emptyList()
        marks = emptyList()
        legend.removeAllViews()
        grid.invalidate()
    }

    /** Marks [violation]'s time; null clears the mark. */
    fun selectViolation(violation: HosViolation?) {
        this.violation = violation
        grid.invalidate()
    }

    /**
     * Hos14 and Range both take the 14-hour label.
     */
    private fun labelOf(type: ChartColorType): Int = when (type) {
        ChartColorType.Ssb -> R.string.chart_split_sleeper
        ChartColorType.Hos34 -> R.string.chart_restart
        ChartColorType.Adc -> R.string.adverse_driving_conditions
        else -> R.string.limit_14_hrs_work
    }

    /**
     * Types with no row, such as adverse driving, are left out of the status line.
     */
    private fun rowOf(type: EldEventType): Int? = when (type) {
        EldEventType.OffDuty, EldEventType.PersonalConveyance -> 0
        EldEventType.Sleeper -> 1
        EldEventType.Driving -> 2
        EldEventType.OnDuty, EldEventType.YardMoves -> 3
        else -> null
    }

    private inner class Grid(context: Context) : View(context) {
        private val gridPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorTextDayNight); strokeWidth = 1f }
        private val linePaint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorPrimary); strokeWidth = 6f }
        private val violationPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.red); strokeWidth = 4f }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = gridPaint.color
            textSize = resources.getDimension(R.dimen.chart_text)
        }
        private val rowLabels = listOf(R.string.off, R.string.sb, R.string.d, R.string.on)

        override fun onDraw(canvas: Canvas) {
            // Width of the label column, measured on a fixed sample text.
            val left = textPaint.measureText("OFF  ")
            val rowHeight = height / ROWS.toFloat()
            // Kept at least 1, so x() never divides by zero.
            val span = (dayEnd - dayStart).coerceAtLeast(1)
            // Maps a time to a pixel, clamped to the day. With a 24-hour span, 06:00 lies a
            // quarter of the way across the plot area.
            fun x(time: Long) = left + (width - left) * (time - dayStart).coerceIn(0, span) / span.toFloat()
            fun y(row: Int) = rowHeight * row + rowHeight / 2
            rowLabels.forEachIndexed { row, label ->
                canvas.drawText(context.getString(label), 0f, y(row) + textPaint.textSize / 3, textPaint)
                canvas.drawLine(left, rowHeight * (row + 1), width.toFloat(), rowHeight * (row + 1), gridPaint)
            }
            // 25 vertical lines, one at each hour boundary including both edges.
            for (hour in 0..HOURS) canvas.drawLine(left + (width - left) * hour / HOURS, 0f, left + (width - left) * hour / HOURS, height.toFloat(), gridPaint)
            if (dayEnd == 0L) return
            // Pairs each event with its row; events with no row are skipped.
            val statuses = events.mapNotNull { event -> rowOf(event.type)?.let { event.time to it } }
            statuses.forEachIndexed { i, (time, row) ->
                val end = minOf(statuses.getOrNull(i + 1)?.first ?: drawnUntil, drawnUntil)
                canvas.drawLine(x(time), y(row), x(end), y(row), linePaint)
                // Vertical step joining this row to the next status's row.
                statuses.getOrNull(i + 1)?.let { (_, next) -> canvas.drawLine(x(end), y(row), x(end), y(next), linePaint) }
            }
            marks.forEach { (type, range) ->
                val paint = legends.getValue(type).paint
                // A mark shows as a full-height line at its start and a bar along the bottom up to
                // its end.
                canvas.drawLine(x(range.first), 0f, x(range.first), height.toFloat(), paint)
                canvas.drawLine(x(range.first), height - 2f, x(range.last), height - 2f, paint)
            }
            // Drawn last, so the violation line sits above the status lines and marks.
            violation?.let { canvas.drawLine(x(it.time), 0f, x(it.time), height.toFloat(), violationPaint) }
        }
    }

    private companion object {
        const val ROWS = 4
        const val HOURS = 24
    }
}
