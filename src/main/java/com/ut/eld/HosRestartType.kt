package com.ut.eld

/**
 * Kind of restart a HosRestartEvent marks. Stored by name in HosRestartEvent's JSON.
 */
enum class HosRestartType {
    Shift
}
