package com.ut.eld.shared

import com.ut.eld.data.UserData
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Time helpers. The app's joda default zone is UTC (see [ensureZoneIsUtc]); local days are days of
 * the driver's home terminal zone. Day keys are "yyyy-MM-dd", times sent to the server are UTC
 * "yyyy-MM-dd'T'HH:mm:ss.SSS".
 */
object DateTimeUtil {
    private const val DATE_KEY_PATTERN = "yyyy-MM-dd"
    private const val UTC_STRING_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    private const val CLOCK_PATTERN = "hh:mm a"
    private const val DISPLAY_DATE_PATTERN = "MMM dd"

    /** Windows zone names (as .NET servers send them) of North America, by IANA id. */
    private val windowsZoneIds = mapOf(
        "Eastern Standard Time" to "America/New_York",
        "US Eastern Standard Time" to "America/Indiana/Indianapolis",
        "Central Standard Time" to "America/Chicago",
        "Canada Central Standard Time" to "America/Regina",
        "Mountain Standard Time" to "America/Denver",
        "US Mountain Standard Time" to "America/Phoenix",
        "Pacific Standard Time" to "America/Los_Angeles",
        "Alaskan Standard Time" to "America/Anchorage",
        "Hawaiian Standard Time" to "Pacific/Honolulu",
        "Atlantic Standard Time" to "America/Halifax",
        "Newfoundland Standard Time" to "America/St_Johns"
    )

    private var cachedZoneName: String? = null
    private var cachedOffsetMillis = 0L
    private var cachedZone: DateTimeZone = DateTimeZone.UTC

    /**
     * Makes UTC the joda default zone, so a DateTime built without a zone is a UTC one. App calls
     * this once at start, before the time use cases are built.
     */
    @JvmStatic
    fun ensureZoneIsUtc() {
        if (DateTimeZone.getDefault() != DateTimeZone.UTC) {
            DateTimeZone.setDefault(DateTimeZone.UTC)
        }
    }

    /**
     * The logged-in driver's home terminal zone: its id (IANA, or a Windows name), else its UTC
     * offset; the device's zone when no driver is loaded.
     */
    @JvmStatic
    fun getHomeTerminalTimeZone(): DateTimeZone {
        val driver = UserData.driver
        return zoneOf(driver.homeTerminalZone, driver.utcOffset)
    }

    @Synchronized
    private fun zoneOf(name: String?, offsetMillis: Long): DateTimeZone {
        if (name.isNullOrBlank()) {
            if (offsetMillis != 0L) return DateTimeZone.forOffsetMillis(offsetMillis.toInt())
            return DateTimeZone.forTimeZone(TimeZone.getDefault())
        }
        if (name != cachedZoneName || offsetMillis != cachedOffsetMillis) {
            cachedZone = try {
                DateTimeZone.forID(windowsZoneIds[name.trim()] ?: name.trim())
            } catch (e: IllegalArgumentException) {
                DateTimeZone.forOffsetMillis(offsetMillis.toInt())
            }
            cachedZoneName = name
            cachedOffsetMillis = offsetMillis
        }
        return cachedZone
    }

    /** Short name of the home terminal zone now, e.g. "EST" or "EDT". */
    @JvmStatic
    fun getTimeZoneAbbreviation(): String =
        getHomeTerminalTimeZone().getShortName(System.currentTimeMillis(), Locale.US)

    @JvmStatic
    fun utcNow(): DateTime = DateTime.now(DateTimeZone.UTC)

    /** UTC now to whole seconds, as event times are stored. */
    @JvmStatic
    fun utcNowForObjectCreation(): DateTime = utcNow().withMillisOfSecond(0)

    @JvmStatic
    fun homeTimeNow(): DateTime = DateTime.now(getHomeTerminalTimeZone())

    /** Today's day key ("yyyy-MM-dd") in the home terminal zone. */
    @JvmStatic
    fun homeTimeNowAsStringKey(): String = homeTimeNow().toString(DATE_KEY_PATTERN)

    /** Home terminal time for the clock, e.g. "09:05 AM EST". */
    @JvmStatic
    fun getHomeTimeStringForClock(): String =
        homeTimeNow().toString(CLOCK_PATTERN, Locale.US) + " " + getTimeZoneAbbreviation()

    /** The time as the server takes it: UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS". */
    @JvmStatic
    fun dateTimeToUtcString(dateTime: DateTime): String =
        dateTime.withZone(DateTimeZone.UTC).toString(UTC_STRING_PATTERN)

    @JvmStatic
    fun getUtcNowIsoString(): String = dateTimeToUtcString(utcNow())

    @JvmStatic
    fun removeSecondsAndMillis(dateTime: DateTime): DateTime =
        dateTime.withSecondOfMinute(0).withMillisOfSecond(0)

    /**
     * One DateTime per calendar day (in [start]'s zone, at [start]'s time of day) from [start]'s
     * day up to, not including, [end]'s day.
     */
    @JvmStatic
    fun daysBetweenDates(start: DateTime, end: DateTime): List<DateTime> {
        val endDay = end.withZone(start.zone).toLocalDate()
        val days = ArrayList<DateTime>()
        var day = start
        while (day.toLocalDate().isBefore(endDay)) {
            days.add(day)
            day = day.plusDays(1)
        }
        return days
    }

    /** Day keys of the home terminal days from [start]'s through [end]'s, both included. */
    @JvmStatic
    fun dateKeysBetweenDates(start: DateTime, end: DateTime): List<String> {
        val zone = getHomeTerminalTimeZone()
        val lastDay = end.withZone(zone).toLocalDate()
        val keys = ArrayList<String>()
        var day = start.withZone(zone).toLocalDate()
        while (!day.isAfter(lastDay)) {
            keys.add(day.toString(DATE_KEY_PATTERN))
            day = day.plusDays(1)
        }
        return keys
    }

    /**
     * Reads [date] with [pattern] and gives it back for display ("MMM dd", e.g. "Mar 05"); a date
     * that doesn't parse comes back as it is.
     */
    @JvmStatic
    fun parseDate(pattern: String, date: String?): String {
        if (date.isNullOrEmpty()) return ""
        return try {
            DateTimeFormat.forPattern(pattern).parseLocalDate(date).toString(DISPLAY_DATE_PATTERN, Locale.US)
        } catch (e: IllegalArgumentException) {
            date
        }
    }

    @JvmStatic
    fun secondsToMillis(seconds: Long): Long = TimeUnit.SECONDS.toMillis(seconds)

    @JvmStatic
    fun minutesToMillis(minutes: Long): Long = TimeUnit.MINUTES.toMillis(minutes)

    /** A duration as "HH:mm:ss" (hours may pass 24), "-" in front when negative. */
    @JvmStatic
    fun formatHhMmSs(millis: Long): String {
        val seconds = Math.abs(millis) / 1000
        return String.format(
            Locale.US, "%s%02d:%02d:%02d",
            sign(millis), seconds / 3600, seconds / 60 % 60, seconds % 60
        )
    }

    /** A duration as "HH:mm" (seconds dropped), "-" in front when negative. */
    @JvmStatic
    fun formatHhMm(millis: Long): String {
        val minutes = Math.abs(millis) / 60_000
        return String.format(Locale.US, "%s%02d:%02d", sign(millis), minutes / 60, minutes % 60)
    }

    /** A duration as "mm:ss" (minutes may pass 60), "-" in front when negative. */
    @JvmStatic
    fun formatMmSs(millis: Long): String {
        val seconds = Math.abs(millis) / 1000
        return String.format(Locale.US, "%s%02d:%02d", sign(millis), seconds / 60, seconds % 60)
    }

    /**
     * A duration with the given unit signs, e.g. "1 hr 5 min 3 sec"; leading zero units are left
     * out ("5 min 3 sec", "0 sec"), "-" in front when negative.
     */
    @JvmStatic
    fun formatHhMmSsSigns(millis: Long, hoursSign: String, minutesSign: String, secondsSign: String): String {
        val seconds = Math.abs(millis) / 1000
        val hours = seconds / 3600
        val minutes = seconds / 60 % 60
        val builder = StringBuilder(sign(millis))
        if (hours > 0) {
            builder.append(hours).append(' ').append(hoursSign).append(' ')
        }
        if (hours > 0 || minutes > 0) {
            builder.append(minutes).append(' ').append(minutesSign).append(' ')
        }
        return builder.append(seconds % 60).append(' ').append(secondsSign).toString()
    }

    private fun sign(millis: Long) = if (millis < 0) "-" else ""
}
