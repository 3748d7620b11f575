/*
 * Declares conversions between epoch milliseconds and calendar days: day counts, date keys,
 * duration text and a day's millisecond range.
 */
package app.logtime

interface DateTimeHelper {
    fun getHomeTerminalTimeZone(): String
    fun daysBetween(oneMs: Long, otherMs: Long): Int
    fun formatDuration(duration: Long): String
    fun dateKeysBetween(oneMs: Long, otherMs: Long): List<String>
    fun toDateKey(ms: Long): String
    fun toDateTimeString(ms: Long): String
    fun dateKeyToRange(dateKey: String, time: Long): Pair<Long, Long>
}
