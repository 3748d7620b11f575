package com.ut.eld.view.chat.core.room

import hos.DayHos

/**
 * The hours-of-service values a chart or HOS view draws for one day: the day's totals
 * ([day], null while the day is not calculated yet).
 */
data class HosValues(
    val day: DayHos? = null,
)
