package com.ut.eld.view.inspection.pdfinspection.offline

import java.util.Locale

/** The truck's odometer (whole miles) and engine hours (tenths) as the report prints them; empty when unknown. */
object TruckStatsFormatter {

    fun formatOdometer(odometer: Double?): String = odometer?.let { String.format(Locale.US, "%.0f", it) }.orEmpty()

    fun formatEngineHours(engineHours: Double?): String = engineHours?.let { String.format(Locale.US, "%.1f", it) }.orEmpty()
}
