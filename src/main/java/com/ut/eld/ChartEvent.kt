package com.ut.eld

/**
 * Something drawn on the duty-status chart at a point in time (epoch milliseconds, UTC).
 * EldEvent and HosViolation implement it; chart.ChartEvent is the chart's own (time, type) row.
 */
interface ChartEvent {
    val time: Long
}
