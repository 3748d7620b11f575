package hos

import com.ut.eld.enums.HosType
import com.ut.eld.enums.ViolationType
import duty.DutyStatus

/**
 * Computes driving, shift window, break and cycle usage from a driver's duty status changes.
 * Each status lasts until the next one (the last until [now]).
 */
class HosCalculator(private val ruleSet: HosRuleSet, private val cycle: HosCycle) {

    private enum class Kind { Off, OnDuty, Driving }

    private data class Segment(val kind: Kind, val start: Long, val end: Long)

    fun calculate(events: List<Pair<Long, DutyStatus>>, now: Long): HosState {
        val segments = events.sortedBy { it.first }.mapIndexedNotNull { i, (time, status) ->
            val end = events.getOrNull(i + 1)?.first ?: now
            kindOf(status)?.let { Segment(it, time, end.coerceAtMost(now)) }
        }.filter { it.end > it.start }

        var shiftStart: Long? = null
        var driveInShift = 0L
        var driveSinceBreak = 0L
        var offStreak = 0L
        var nonDriveStreak = 0L
        var cycleStart = Long.MIN_VALUE
        val violations = mutableListOf<HosViolation>()
        val flagged = mutableSetOf<ViolationType>()

        fun flag(type: ViolationType, at: Long) {
            if (flagged.add(type)) violations.add(HosViolation(type, at))
        }

        for (s in segments) {
            val length = s.end - s.start
            when (s.kind) {
                Kind.Off -> {
                    offStreak += length
                    nonDriveStreak += length
                    if (offStreak >= ruleSet.resetOffMs) {
                        shiftStart = null; driveInShift = 0L; flagged.clear()
                    }
                    if (offStreak >= HosCycle.RESTART_MS) cycleStart = s.end
                    if (nonDriveStreak >= ruleSet.breakMs) driveSinceBreak = 0L
                }
                Kind.OnDuty, Kind.Driving -> {
                    offStreak = 0L
                    if (shiftStart == null) shiftStart = s.start
                    if (s.kind == Kind.OnDuty) {
                        nonDriveStreak += length
                        if (nonDriveStreak >= ruleSet.breakMs) driveSinceBreak = 0L
                    } else {
                        nonDriveStreak = 0L
                        val windowEnd = shiftStart!! + ruleSet.shiftMs
                        if (s.end > windowEnd) flag(ViolationType.Shift, maxOf(s.start, windowEnd))
                        if (driveInShift + length > ruleSet.driveMs) flag(ViolationType.Drive, s.start + (ruleSet.driveMs - driveInShift).coerceAtLeast(0))
                        if (driveSinceBreak + length > ruleSet.breakAfterDriveMs) flag(ViolationType.Break, s.start + (ruleSet.breakAfterDriveMs - driveSinceBreak).coerceAtLeast(0))
                        val used = onDutyWithin(segments, maxOf(cycleStart, s.end - cycle.days * 24 * H), s.end)
                        if (used > cycle.limitMs) flag(ViolationType.Cycle, s.end - (used - cycle.limitMs))
                        driveInShift += length
                        driveSinceBreak += length
                    }
                }
            }
        }

        val cycleUsed = onDutyWithin(segments, maxOf(cycleStart, now - cycle.days * 24 * H), now)
        val remaining = mapOf(
            HosType.DRIVE to (ruleSet.driveMs - driveInShift),
            HosType.SHIFT to (shiftStart?.let { ruleSet.shiftMs - (now - it) } ?: ruleSet.shiftMs),
            HosType.BREAK to (ruleSet.breakAfterDriveMs - driveSinceBreak),
            HosType.CYCLE to (cycle.limitMs - cycleUsed),
        ).mapValues { it.value.coerceAtLeast(0L) }
        return HosState(now, remaining, shiftStart, violations.sortedBy { it.at })
    }

    private fun onDutyWithin(segments: List<Segment>, from: Long, to: Long): Long =
        segments.filter { it.kind != Kind.Off }.sumOf {
            (minOf(it.end, to) - maxOf(it.start, from)).coerceAtLeast(0L)
        }

    private fun kindOf(status: DutyStatus): Kind? = when (status) {
        DutyStatus.DutyOff, DutyStatus.DutyOffPersonalConveyance -> Kind.Off
        DutyStatus.DutyOn, DutyStatus.DutyOnYardMoves -> Kind.OnDuty
        DutyStatus.DutyDriving -> Kind.Driving
        else -> null
    }
}
