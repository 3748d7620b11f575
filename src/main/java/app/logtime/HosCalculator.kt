/*
 * Turns a driver's duty status history into remaining hours-of-service times and a sorted list of
 * violations. calculate builds time segments, then walks them in order while tracking off-duty and
 * non-driving streaks that reset the shift, the break clock and the cycle. Each shift step goes to
 * ViolationCheck through shared LongRef counters and a driving flag. Violations are held on the
 * instance: each type is kept at most once until an off-duty streak long enough to reset the shift
 * opens a new window.
 */
package app.logtime

import com.ut.eld.enums.HosType
import com.ut.eld.enums.ViolationType
import com.ut.eld.shared.Logger
import duty.DutyStatus
import hos.H
import hos.HosCycle
import hos.HosRuleSet
import hos.HosState
import hos.HosViolation
import kotlin.jvm.internal.Ref
import violation.ViolationSource

/**
 * Computes driving, shift window, break and cycle usage from a driver's duty status changes.
 * Each status lasts until the next one (the last until [now]). Each step of a shift goes through
 * [ViolationCheck], which reports shift and drive violations and counts the remaining times down.
 */
class HosCalculator(
    private val ruleSet: HosRuleSet,
    private val cycle: HosCycle,
    private val verbose: Boolean = false,
) {

    val dateTimeHelper: DateTimeHelper = DefaultDateTimeHelper()

    /**
     * Both are instance state: calculate clears violations at its start, and flagged is emptied
     * only by prepareWindow.
     */
    private val violations = mutableListOf<HosViolation>()
    private val flagged = mutableSetOf<ViolationType>()

    private enum class Kind { Off, OnDuty, Driving }

    private data class Segment(val kind: Kind, val start: Long, val end: Long)

    /**
     * Statuses that kindOf maps to null are dropped. Segments with no length are dropped too, such
     * as two statuses at the same time or a status at or after now.
     */
    fun calculate(events: List<Pair<Long, DutyStatus>>, now: Long): HosState {
        val statuses = events.filter { kindOf(it.second) != null }.sortedBy { it.first }
        val segments = statuses.mapIndexed { i, (time, status) ->
            val end = statuses.getOrNull(i + 1)?.first ?: now
            Segment(kindOf(status)!!, time, end.coerceAtMost(now))
        }.filter { it.end > it.start }

        var shiftStart: Long? = null
        /**
         * LongRefs so that ViolationCheck and this loop share the same counters; the loop restores
         * them to full on a shift reset.
         */
        val shiftRemaining = Ref.LongRef().apply { element = ruleSet.shiftMs }
        val driveRemaining = Ref.LongRef().apply { element = ruleSet.driveMs }
        var driving = false
        /**
         * The lambda reads driving when it is called, so driving must be set before each check
         * call.
         */
        val check = ViolationCheck(ViolationSource { driving }, this, shiftRemaining, driveRemaining, verbose)
        var driveSinceBreak = 0L
        var offStreak = 0L
        var nonDriveStreak = 0L
        /**
         * MIN_VALUE lets maxOf pick the rolling window start until an off-duty streak reaches
         * RESTART_MS.
         */
        var cycleStart = Long.MIN_VALUE
        violations.clear()
        prepareWindow()

        for (s in segments) {
            val length = s.end - s.start
            if (s.kind != Kind.Off && shiftStart == null) shiftStart = s.start
            shiftStart?.let {
                driving = s.kind == Kind.Driving
                check(it, it, s.start, s.end, length)
            }
            when (s.kind) {
                Kind.Off -> {
                    offStreak += length
                    nonDriveStreak += length
                    // A long enough off-duty streak ends the shift: the next non-Off segment
                    // starts a new one, and prepareWindow lets each violation type be reported
                    // again.
                    if (offStreak >= ruleSet.resetOffMs) {
                        shiftStart = null
                        shiftRemaining.element = ruleSet.shiftMs
                        driveRemaining.element = ruleSet.driveMs
                        prepareWindow()
                    }
                    if (offStreak >= HosCycle.RESTART_MS) cycleStart = s.end
                    // Off time counts toward the break just as on-duty time does (see OnDuty
                    // below), so mixed off and on-duty time can clear the break clock.
                    if (nonDriveStreak >= ruleSet.breakMs) driveSinceBreak = 0L
                }
                Kind.OnDuty, Kind.Driving -> {
                    offStreak = 0L
                    if (s.kind == Kind.OnDuty) {
                        nonDriveStreak += length
                        if (nonDriveStreak >= ruleSet.breakMs) driveSinceBreak = 0L
                    } else {
                        nonDriveStreak = 0L
                        // Break violation: with breakAfterDriveMs 8h, driveSinceBreak 7h and a 2h
                        // drive starting at t, the violation is placed at t+1h.
                        findViolation(ruleSet.breakAfterDriveMs - driveSinceBreak, s.start, length)?.let { addViolation(it, HosType.BREAK) }
                        // On-duty time in the cycle's rolling days back from this segment's end,
                        // but never before the last restart.
                        val used = onDutyWithin(segments, maxOf(cycleStart, s.end - cycle.days * 24 * H), s.end)
                        // Placed at the segment end minus the excess: with a 70h limit and 71h
                        // used, 1h before s.end.
                        if (used > cycle.limitMs) addViolation(s.end - (used - cycle.limitMs), HosType.CYCLE)
                        driveSinceBreak += length
                    }
                }
            }
        }

        /**
         * Remaining times are measured at now, clamped at zero. With no open shift the full shift
         * time is reported.
         */
        val cycleUsed = onDutyWithin(segments, maxOf(cycleStart, now - cycle.days * 24 * H), now)
        val remaining = mapOf(
            HosType.DRIVE to driveRemaining.element,
            HosType.SHIFT to (shiftStart?.let { ruleSet.shiftMs - (now - it) } ?: ruleSet.shiftMs),
            HosType.BREAK to (ruleSet.breakAfterDriveMs - driveSinceBreak),
            HosType.CYCLE to (cycle.limitMs - cycleUsed),
        ).mapValues { it.value.coerceAtLeast(0L) }
        return HosState(now, remaining, shiftStart, violations.sortedBy { it.at })
    }

    /** When a step of [step] ms from [start] uses more than [remaining], the time the limit is reached. */
    fun findViolation(remaining: Long, start: Long, step: Long): Long? =
        if (remaining < step) start + remaining.coerceAtLeast(0L) else null

    /** Records a violation of [type] at [at]; each type once per window. */
    fun addViolation(at: Long, type: HosType) {
        val violationType = when (type) {
            HosType.BREAK -> ViolationType.Break
            HosType.DRIVE -> ViolationType.Drive
            HosType.SHIFT -> ViolationType.Shift
            HosType.CYCLE -> ViolationType.Cycle
            // RECAP is never recorded as a violation.
            HosType.RECAP -> return
        }
        // Set.add returns false for a type already flagged, so later occurrences in the same
        // window are dropped.
        if (flagged.add(violationType)) violations.add(HosViolation(violationType, at))
    }

    /** Starts a new window: each type of violation may be reported again. */
    fun prepareWindow() {
        flagged.clear()
    }

    /**
     * Sums each non-Off segment's overlap with [from, to]; segments outside the range add zero.
     */
    private fun onDutyWithin(segments: List<Segment>, from: Long, to: Long): Long =
        segments.filter { it.kind != Kind.Off }.sumOf {
            (minOf(it.end, to) - maxOf(it.start, from)).coerceAtLeast(0L)
        }

    private fun kindOf(status: DutyStatus): Kind? = when (status) {
        DutyStatus.DutyOff, DutyStatus.DutyOffPersonalConveyance, DutyStatus.DutySleeper -> Kind.Off
        DutyStatus.DutyOn, DutyStatus.DutyOnYardMoves -> Kind.OnDuty
        DutyStatus.DutyDriving -> Kind.Driving
        else -> null
    }

    companion object {
        private const val TAG = "HosCalculator"

        /**
         * Logs only when verbose is set.
         */
        fun logViolation(verbose: Boolean, message: String) {
            if (verbose) Logger.d(TAG, message)
        }
    }
}
