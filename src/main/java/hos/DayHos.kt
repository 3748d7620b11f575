package hos

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.ut.eld.EldEventType
import com.ut.eld.api.model.DutyStatusHosEvent
import com.ut.eld.api.model.HistoryDay
import com.ut.eld.data.UserData
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.rules.SpbRecord
import com.ut.eld.view.chat.core.room.EldDatabase
import io.realm.Realm
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/**
 * Hours-of-service totals of one driver's day; `date` is the home-terminal day key yyyy-MM-dd.
 *
 * HosService builds a day from the day before it ([setPreviousDay], [prepare]) and then feeds it
 * the day's duty statuses in order ([processEvent]). [shiftLeft], [driveLeft], [breakLeft] and
 * [cycleLeft] are the times (ms) still available at the end of what was processed; they go
 * negative once a limit is passed. A qualifying sleeper berth period (7 h or more, under 10 h) is
 * kept as the split sleeper record and does not count against the shift window.
 */
@Entity(tableName = "day_hos", primaryKeys = ["user_id", "date"])
data class DayHos(
    @ColumnInfo(name = "user_id")
    var userId: Long = UserData.getDriverId(),
    @ColumnInfo(name = "date")
    var date: String = "",
    @ColumnInfo(name = "shift_left")
    var shiftLeft: Long = RULES.shiftMs,
    @ColumnInfo(name = "drive_left")
    var driveLeft: Long = RULES.driveMs,
    @ColumnInfo(name = "break_left")
    var breakLeft: Long = RULES.breakAfterDriveMs,
    @ColumnInfo(name = "cycle_left")
    var cycleLeft: Long = CYCLE.limitMs,
    @ColumnInfo(name = "shift_started")
    var shiftStarted: Boolean = false,
    /** Length of the off-duty/sleeper stretch the processed time ends in. */
    @ColumnInfo(name = "rest_duration")
    var restDuration: Long = 0L,
    /** Length of the non-driving stretch the processed time ends in (for the 30-minute break). */
    @ColumnInfo(name = "non_drive_duration")
    var nonDriveDuration: Long = 0L,
    /** On-duty and driving time within this day. */
    @ColumnInfo(name = "worked")
    var worked: Long = 0L,
    /** Driving time within this day (part of [worked]). */
    @ColumnInfo(name = "driven", defaultValue = "0")
    var driveMillis: Long = 0L,
    /** Time regained on the cycle the next day (the work of the day leaving the cycle window). */
    @ColumnInfo(name = "recap")
    var recapForNextDay: Long = 0L,
    /** When the last 34-hour restart ended (epoch ms, UTC); days before it leave the cycle. */
    @ColumnInfo(name = "cycle_restart_at")
    var cycleRestartAt: Long = -1L,
    @ColumnInfo(name = "spb_start")
    var spbStart: Long = -1L,
    @ColumnInfo(name = "spb_end")
    var spbEnd: Long = -1L,
    @ColumnInfo(name = "spb_shift")
    var spbShift: Long = 0L,
    @ColumnInfo(name = "spb_drive")
    var spbDrive: Long = 0L,
    /** The day's profile names its vehicle, trailer and shipping documents (no highlight says otherwise). */
    @ColumnInfo(name = "profile_filled", defaultValue = "1")
    var profileFilled: Boolean = true,
    /** The day is certified (signed). */
    @ColumnInfo(name = "signed", defaultValue = "0")
    var signed: Boolean = false,
    /** A DVIR was filled on the day. */
    @ColumnInfo(name = "dvir_filled", defaultValue = "0")
    var dvirFilled: Boolean = false,
) {
    @Ignore
    private var previousDay: DayHos? = null

    val dateKey: String get() = date

    val leftInShift: Long get() = shiftLeft.coerceAtLeast(0L)
    val leftInDriving: Long get() = driveLeft.coerceAtLeast(0L)
    val leftTillBreak: Long get() = breakLeft.coerceAtLeast(0L)
    val leftInCycle: Long get() = cycleLeft.coerceAtLeast(0L)

    /** On-duty time within this day that was not driving. */
    val onDutyMillis: Long get() = worked - driveMillis

    /** What the cycle leaves to work. */
    val remainingMillis: Long get() = leftInCycle

    fun getShift(): Long = shiftLeft
    fun setShift(value: Long) {
        shiftLeft = value
    }

    fun getDrive(): Long = driveLeft
    fun setDrive(value: Long) {
        driveLeft = value
    }

    fun isSpbActive(): Boolean = spbStart >= 0

    fun getSpbRecord(): SpbRecord? = if (isSpbActive()) SpbRecord(this) else null

    fun setPreviousDay(day: DayHos?) {
        previousDay = day
    }

    /**
     * Starts the day over from where the previous day ended, so it can be processed again. The
     * cycle is what the previous [CYCLE] days (since the last restart) left.
     */
    fun prepare(database: EldDatabase) {
        val previous = previousDay
        shiftLeft = previous?.shiftLeft ?: RULES.shiftMs
        driveLeft = previous?.driveLeft ?: RULES.driveMs
        breakLeft = previous?.breakLeft ?: RULES.breakAfterDriveMs
        shiftStarted = previous?.shiftStarted ?: false
        restDuration = previous?.restDuration ?: 0L
        nonDriveDuration = previous?.nonDriveDuration ?: 0L
        cycleRestartAt = previous?.cycleRestartAt ?: -1L
        spbStart = previous?.spbStart ?: -1L
        spbEnd = previous?.spbEnd ?: -1L
        spbShift = previous?.spbShift ?: 0L
        spbDrive = previous?.spbDrive ?: 0L
        worked = 0L
        driveMillis = 0L
        val day = LocalDate.parse(date)
        val restartDay = cycleRestartAt.takeIf { it >= 0 }?.let { LocalDate(it, DateTimeUtil.getHomeTerminalTimeZone()) }
        val workedBefore = (1 until CYCLE.days).sumOf { back ->
            val earlier = day.minusDays(back)
            if (restartDay != null && earlier < restartDay) 0L
            else database.hosDao().loadForDateKey(userId, earlier.toString())?.worked ?: 0L
        }
        cycleLeft = CYCLE.limitMs - workedBefore
    }

    /** Counts [currentEvent]'s status over [eventStartMs, eventEndMs) into the totals. */
    @Suppress("UNUSED_PARAMETER")
    fun processEvent(
        database: EldDatabase, isCurrentDutyStatus: Boolean, isNextAdc: Boolean, timeZone: DateTimeZone,
        currentEvent: DutyStatusHosEvent, nextEvent: DutyStatusHosEvent?, eventStartMs: Long, eventEndMs: Long,
    ) {
        val length = (eventEndMs - eventStartMs).coerceAtLeast(0L)
        val type = currentEvent.type
        if (type.isOff) {
            restDuration += length
            nonDriveDuration += length
            if (shiftStarted) shiftLeft -= length
            if (nonDriveDuration >= RULES.breakMs) breakLeft = RULES.breakAfterDriveMs
            if (restDuration >= RULES.resetOffMs) {
                shiftLeft = RULES.shiftMs
                driveLeft = RULES.driveMs
                shiftStarted = false
                spbStart = -1L
                spbEnd = -1L
            } else if (type == EldEventType.Sleeper && length >= SPB_MIN_MS) {
                // A split sleeper period stays out of the 14-hour window.
                if (shiftStarted) shiftLeft += length
                spbStart = eventStartMs
                spbEnd = eventEndMs
                spbShift = shiftLeft
                spbDrive = driveLeft
            }
            if (restDuration >= HosCycle.RESTART_MS) {
                cycleLeft = CYCLE.limitMs
                cycleRestartAt = eventEndMs
            }
        } else if (type.isDutyStatus) {
            restDuration = 0L
            shiftStarted = true
            shiftLeft -= length
            cycleLeft -= length
            worked += length
            if (type.isPureDriving) {
                driveMillis += length
                nonDriveDuration = 0L
                driveLeft -= length
                breakLeft -= length
            } else {
                nonDriveDuration += length
                if (nonDriveDuration >= RULES.breakMs) breakLeft = RULES.breakAfterDriveMs
            }
        }
    }

    /** Stores the day with the time the cycle regains tomorrow and the day's alerts. */
    fun save(database: EldDatabase, realm: Realm) {
        val leaving = LocalDate.parse(date).minusDays(CYCLE.days - 1).toString()
        recapForNextDay = database.hosDao().loadForDateKey(userId, leaving)?.worked ?: 0L
        val highlight = database.highlightsDao().findForDate(userId, date)
        profileFilled = highlight == null ||
                !(highlight.isVehicleEmptyError || highlight.isTrailerEmptyError || highlight.isShippingDocumentEmptyError)
        signed = database.signatureDao().findForDate(userId, date) != null
        // The DVIR screens keep a day's reports with the day in Realm.
        dvirFilled = realm.where(HistoryDay::class.java).equalTo("driverId", userId.toString())
            .equalTo("date", date).findFirst()?.dvirs?.isNotEmpty() == true
        database.hosDao().insert(this)
    }

    /** Reloads the totals stored for this day. */
    @Suppress("UNUSED_PARAMETER")
    fun refresh(database: EldDatabase, realm: Realm) {
        database.hosDao().loadForDateKey(userId, date)?.let { stored ->
            shiftLeft = stored.shiftLeft
            driveLeft = stored.driveLeft
            breakLeft = stored.breakLeft
            cycleLeft = stored.cycleLeft
            shiftStarted = stored.shiftStarted
            restDuration = stored.restDuration
            nonDriveDuration = stored.nonDriveDuration
            worked = stored.worked
            driveMillis = stored.driveMillis
            recapForNextDay = stored.recapForNextDay
            cycleRestartAt = stored.cycleRestartAt
            spbStart = stored.spbStart
            spbEnd = stored.spbEnd
            spbShift = stored.spbShift
            spbDrive = stored.spbDrive
            profileFilled = stored.profileFilled
            signed = stored.signed
            dvirFilled = stored.dvirFilled
        }
    }

    /** Reloads the stored totals and stores them again with the day's alerts as they are now. */
    fun recalculate(database: EldDatabase, realm: Realm) {
        refresh(database, realm)
        save(database, realm)
    }

    fun describe(): String = "DayHos($userId, $date)"

    /** The day's start (midnight) in the home terminal zone. */
    fun date(): DateTime = LocalDate.parse(date).toDateTimeAtStartOfDay(DateTimeUtil.getHomeTerminalTimeZone())

    fun dayStart(): DateTime = date()

    /** The day's last millisecond in the home terminal zone. */
    fun dayEnd(): DateTime = date().plusDays(1).withTimeAtStartOfDay().minusMillis(1)

    fun isToday(): Boolean = date == DateTimeUtil.homeTimeNowAsStringKey()

    private companion object {
        val RULES = HosRuleSet.UsPropertyCarrying
        val CYCLE = HosCycle.Usa70Hours8Days
        const val SPB_MIN_MS = 7 * H
    }
}
