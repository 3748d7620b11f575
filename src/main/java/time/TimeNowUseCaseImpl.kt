/*
 * Computes ELD time as the device clock plus a stored server offset. setServerDate parses an HTTP
 * Date header, and when the corrected clock is off by two seconds or more, it stores serverTime
 * minus device time as the new offset, both in memory and in preferences. now() adds that offset
 * only while the debug setting enables time validation. reset and setServerDate are synchronized
 * with each other, but now() reads the volatile field without taking the lock.
 */
package time

import android.content.Context
import android.content.SharedPreferences
import com.ut.eld.view.Loggable
import com.ut.eld.view.settings.DebugSettingsUseCase
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Keeps the offset between the server's clock and the device clock in preferences, so a restart
 * keeps it. With time validation switched off in the debug screen the device clock is used as it
 * is.
 */
class TimeNowUseCaseImpl(
    context: Context,
    private val debugSettingsUseCase: DebugSettingsUseCase
) : TimeNowUseCase, Loggable {

    private val appContext: Context = context.applicationContext ?: context

    private val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    @Volatile
    private var offsetMs: Long? = null

    @Volatile
    private var lastServerDate: DateTime? = null

    /**
     * Null means the value has not been read yet; the first call loads the stored value (0 when
     * there is none) and caches it.
     */
    private fun offset(): Long = offsetMs ?: preferences.getLong(KEY_OFFSET, 0L).also { offsetMs = it }

    private fun deviceNow(): Long = System.currentTimeMillis()

    override fun now(): DateTime {
        val correction = if (debugSettingsUseCase.isTimeValidationEnabled()) offset() else 0L
        return DateTime(deviceNow() + correction, DateTimeZone.UTC)
    }

    @Synchronized
    override fun reset() {
        // Set to 0 rather than null, so offset() does not read preferences again after the key is
        // removed.
        offsetMs = 0L
        lastServerDate = null
        preferences.edit().remove(KEY_OFFSET).apply()
        log("reset")
    }

    @Synchronized
    override fun setServerDate(date: String) {
        if (date.isBlank()) return
        val serverTime = runCatching { HTTP_DATE.parseDateTime(date.trim()) }
            .onFailure { logError("setServerDate: can't read '$date'", it) }
            .getOrNull() ?: return
        // Kept even when the offset does not change, so buildMessage can show the last date the
        // server sent.
        lastServerDate = serverTime
        val device = deviceNow()
        // The header has whole seconds only, so a smaller difference is no reason to move the clock.
        if (abs(device + offset() - serverTime.millis) < TOLERANCE_MS) return
        // Example: with the server at 12:00:10, the device at 12:00:05 and an offset of 0, the gap
        // is 5000 ms, so the new offset becomes +5000 ms.
        val newOffset = serverTime.millis - device
        offsetMs = newOffset
        preferences.edit().putLong(KEY_OFFSET, newOffset).apply()
        log("setServerDate: $date -> offset $newOffset ms")
    }

    override fun buildMessage(): String {
        val device = DateTime(deviceNow(), DateTimeZone.UTC)
        return buildString {
            appendLine("Device time (UTC): ${device.toString(DISPLAY)}")
            appendLine("ELD time (UTC): ${now().toString(DISPLAY)}")
            appendLine("Server offset: ${offset() / 1000.0} s")
            appendLine("Last server date: ${lastServerDate?.toString(DISPLAY) ?: "none"}")
            append("Time validation: ${if (debugSettingsUseCase.isTimeValidationEnabled()) "on" else "off"}")
        }
    }

    private companion object {
        const val PREF_NAME = "time_now"
        const val KEY_OFFSET = "server_offset_ms"
        const val TOLERANCE_MS = 2_000L
        const val DISPLAY = "yyyy-MM-dd HH:mm:ss"
        /**
         * Reads only the RFC 1123 form ending in a literal GMT; the US locale lets English day and
         * month names parse whatever the device locale is.
         */
        val HTTP_DATE: DateTimeFormatter = DateTimeFormat
            .forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'")
            .withLocale(Locale.US)
            .withZoneUTC()
    }
}
