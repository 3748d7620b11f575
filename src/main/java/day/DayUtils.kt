package day

import hos.DayHos

object DayUtils {
    /** Whether [day] is today in the home terminal zone. */
    fun isToday(day: DayHos): Boolean = day.isToday()
}
