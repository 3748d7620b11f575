package com.ut.eld.chart

/** Which chart mark a legend entry stands for, and so its colour. */
enum class ChartColorType {
    /** 14-hour shift window. */
    Hos14,
    /** Sleeper berth split. */
    Ssb,
    Range,
    /** 34-hour restart. */
    Hos34,
    /** Adverse driving conditions. */
    Adc,
}
