package com.ut.eld.shared

/**
 * Shared constants: error texts for Resource and the hours-of-service limits, in milliseconds.
 * (com.ut.eld.api.Const is a different class.)
 */
object Const {
    const val ERR_UNKNOWN = "Unknown error"
    const val ERR_INTERNAL_SERVER = "Internal server error"

    private const val HOUR_MILLIS = 60L * 60 * 1000

    /** 70-hour / 8-day cycle: the cycle time a new day starts with. */
    const val CYCLE_INTERVAL = 70 * HOUR_MILLIS

    /** 11 hours of driving per shift. */
    const val DRIVING_INTERVAL = 11 * HOUR_MILLIS

    /** 14-hour on-duty window of a shift. */
    const val FOURTEEN_HOURS_MILLIS = 14 * HOUR_MILLIS

    /** 10 consecutive hours off duty restart the shift. */
    const val HRS_RESTART_SHIFT = 10 * HOUR_MILLIS

    /** Adverse driving conditions extend the driving limit and the shift window by 2 hours. */
    const val HRS_INCREASE_ON_ADVERSE_DRIVING = 2 * HOUR_MILLIS
}
