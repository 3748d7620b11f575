/*
 * Implements the date helper with Joda-Time: millisecond inputs are read as UTC instants, and most
 * methods shift them into a mutable zone before taking days or keys. That zone starts as the JVM
 * default and changes only through setTimeZone. The home-terminal zone, the duration text and the
 * date-key list come from DateTimeUtil instead.
 */
package app.logtime

import com.ut.eld.shared.DateTimeUtil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat

class DefaultDateTimeHelper : DateTimeHelper {
    private var timeZone: DateTimeZone = DateTimeZone.getDefault()

    override fun getHomeTerminalTimeZone() =
        DateTimeUtil.getHomeTerminalTimeZone().toString()

    /**
     * Counts calendar days inclusively because the end day is moved to the start of the following
     * day: two instants on the same local day give 1, and instants on consecutive days give 2.
     */
    override fun daysBetween(oneMs: Long, otherMs: Long) = Days.daysBetween(
        DateTime(oneMs, DateTimeZone.UTC).withZone(timeZone).withTimeAtStartOfDay(),
        DateTime(otherMs, DateTimeZone.UTC).withZone(timeZone).withTimeAtStartOfDay().plusDays(1)
    ).days

    override fun formatDuration(duration: Long) =
        DateTimeUtil.formatHhMmSs(duration)

    override fun dateKeysBetween(oneMs: Long, otherMs: Long) =
        DateTimeUtil.dateKeysBetweenDates(
            DateTime(oneMs, DateTimeZone.UTC),
            DateTime(otherMs, DateTimeZone.UTC)
        )

    override fun toDateKey(ms: Long) =
        DateTime(ms, DateTimeZone.UTC).withZone(timeZone).toString("yyyy-MM-dd")

    override fun toDateTimeString(ms: Long) =
        DateTime(ms, DateTimeZone.UTC).withZone(timeZone).toString()

    override fun dateKeyToRange(dateKey: String, time: Long): Pair<Long, Long> {
        val start = DateTimeFormat.forPattern("yyyy-MM-dd")
            .withZone(timeZone).parseDateTime(dateKey).withZone(timeZone)
        return Pair(
            start.withZone(DateTimeZone.UTC).millis,
            start.plusDays(1).withZone(DateTimeZone.UTC).millis
        )
    }

    fun setTimeZone(timeZone: DateTimeZone) {
        this.timeZone = timeZone
    }
}
