package com.ut.eld.rules

import hos.DayHos

/** The split sleeper berth period of [day]: its span and the shift and drive time left at it. */
class SpbRecord(private val day: DayHos) {
    fun getStartTime(): Long = day.spbStart
    fun getEndTime(): Long = day.spbEnd
    fun getShift(): Long = day.spbShift
    fun setShift(value: Long) {
        day.spbShift = value
    }
    fun getDrive(): Long = day.spbDrive
    fun setDrive(value: Long) {
        day.spbDrive = value
    }
}
