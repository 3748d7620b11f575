/*
 * Checks HosCalculator under the US property-carrying rules and the 70-hour/8-day cycle: each test
 * lists status changes as offsets from t0, one calculate call runs them up to now, and the asserts
 * read the HosState's violations, remaining time per HosType and shiftStart.
 */
package app.logtime

import com.ut.eld.enums.HosType
import com.ut.eld.enums.ViolationType
import duty.DutyStatus
import hos.H
import hos.HosCycle
import hos.HosRuleSet
import hos.HosState
import hos.M
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The US property-carrying limits, each at its edge: reached is fine, exceeded is a violation. */
class HosCalculatorTest {

    private val calculator = HosCalculator(HosRuleSet.UsPropertyCarrying, HosCycle.Usa70Hours8Days)
    /**
     * Events and now are offsets from t0; state() adds t0 to each, so expected at and shiftStart
     * values add it back.
     */
    private val t0 = 1_000 * H

    private fun state(vararg events: Pair<Long, DutyStatus>, now: Long) =
        calculator.calculate(events.map { (t0 + it.first) to it.second }, t0 + now)

    private fun HosState.types() = violations.map { it.type }

    @Test
    fun driving_elevenHoursIsAllowed_moreIsADriveViolationAtTheLimit() {
        // Driving 0 to 8 * H and 8 * H + 30 * M to 11 * H + 30 * M is 11 * H in all: exactly the
        // limit, so no violation and nothing left.
        val atLimit = state(0L to DutyStatus.DutyDriving, 8 * H to DutyStatus.DutyOn, 8 * H + 30 * M to DutyStatus.DutyDriving,
            now = 11 * H + 30 * M)
        assertTrue(atLimit.types().isEmpty())
        assertEquals(0L, atLimit.remaining[HosType.DRIVE])

        val over = state(0L to DutyStatus.DutyDriving, 8 * H to DutyStatus.DutyOn, 8 * H + 30 * M to DutyStatus.DutyDriving,
            now = 12 * H)
        assertEquals(listOf(ViolationType.Drive), over.types())
        assertEquals(t0 + 11 * H + 30 * M, over.violations.single().at)
    }

    @Test
    fun break_eightHoursDrivingNeedThirtyMinutesOff_orOnDutyNotDriving() {
        // Unbroken driving reaches 8 * H at t0 + 8 * H, where the Break violation is dated.
        val noBreak = state(0L to DutyStatus.DutyDriving, now = 8 * H + 10 * M)
        assertEquals(listOf(ViolationType.Break), noBreak.types())
        assertEquals(t0 + 8 * H, noBreak.violations.single().at)

        // 29 * M off is one M short of the break; by now driving totals 7 * H + 61 * M.
        val shortBreak = state(0L to DutyStatus.DutyDriving, 7 * H to DutyStatus.DutyOff,
            7 * H + 29 * M to DutyStatus.DutyDriving, now = 8 * H + 30 * M)
        assertEquals(listOf(ViolationType.Break), shortBreak.types())

        // 30 * M on duty not driving counts as the break; 8 * H + 30 * M driven stays under the
        // drive limit.
        val onDutyBreak = state(0L to DutyStatus.DutyDriving, 7 * H to DutyStatus.DutyOn,
            7 * H + 30 * M to DutyStatus.DutyDriving, now = 9 * H)
        assertTrue(onDutyBreak.types().isEmpty())
    }

    @Test
    fun shift_drivingAfterFourteenHoursFromTheFirstOnDutyIsAShiftViolation() {
        // The shift starts at 0 and 5 * H off does not end it, so driving from 10 * H crosses 14 *
        // H; with only 5 * H driven, Shift is the one violation.
        val s = state(0L to DutyStatus.DutyOn, 5 * H to DutyStatus.DutyOff, 10 * H to DutyStatus.DutyDriving, now = 15 * H)
        assertEquals(listOf(ViolationType.Shift), s.types())
        assertEquals(t0 + 14 * H, s.violations.single().at)
        assertEquals(0L, s.remaining[HosType.SHIFT])
    }

    @Test
    fun tenHoursOff_startANewShift_lessDoesNot() {
        // 10 * H off from 7 * H to 17 * H starts a new shift there; 1 * H driven leaves 10 * H of
        // the 11 * H.
        val rested = state(0L to DutyStatus.DutyDriving, 7 * H to DutyStatus.DutyOff, 17 * H to DutyStatus.DutyDriving,
            now = 18 * H)
        assertTrue(rested.types().isEmpty())
        assertEquals(t0 + 17 * H, rested.shiftStart)
        assertEquals(10 * H, rested.remaining[HosType.DRIVE])

        // 9 * H off keeps the shift begun at t0, so driving at 16 * H is past 14 * H; contains
        // allows other violations alongside.
        val notRested = state(0L to DutyStatus.DutyDriving, 7 * H to DutyStatus.DutyOff, 16 * H to DutyStatus.DutyDriving,
            now = 17 * H)
        assertEquals(t0, notRested.shiftStart)
        assertTrue(notRested.types().contains(ViolationType.Shift))
    }

    @Test
    fun tenHoursInTheSleeperBerth_areRest() {
        val slept = state(0L to DutyStatus.DutyDriving, 7 * H to DutyStatus.DutySleeper, 17 * H to DutyStatus.DutyDriving, now = 18 * H)
        assertTrue(slept.types().isEmpty())
        assertEquals(t0 + 17 * H, slept.shiftStart)
    }

    @Test
    fun cycle_seventyHoursInEightDays_andA34HourRestartClearsIt() {
        // six days of 11-hour shifts: 66 hours on duty, then 5 more hours on the seventh day
        val days = (0 until 6).flatMap { d ->
            listOf(d * 24 * H to DutyStatus.DutyOn, d * 24 * H + 11 * H to DutyStatus.DutyOff)
        }
        // Six days of 11 * H make 66 * H; 5 * H driven on the seventh gives 71 * H, past 70 * H.
        val over = state(*(days + (6 * 24 * H to DutyStatus.DutyDriving)).toTypedArray(), now = 6 * 24 * H + 5 * H)
        assertEquals(listOf(ViolationType.Cycle), over.types())
        assertEquals(0L, over.remaining[HosType.CYCLE])

        // The last shift ends at 5 * 24 * H + 11 * H and driving resumes 34 * H later, so the 66 *
        // H drop out and 2 * H driven leaves 68 * H.
        val restarted = state(*(days + (5 * 24 * H + 11 * H + 34 * H to DutyStatus.DutyDriving)).toTypedArray(),
            now = 5 * 24 * H + 11 * H + 36 * H)
        assertTrue(restarted.types().isEmpty())
        assertEquals(68 * H, restarted.remaining[HosType.CYCLE])
    }

    @Test
    fun noEvents_leaveEveryLimitWhole() {
        val s = state(now = 5 * H)
        assertNull(s.shiftStart)
        assertEquals(11 * H, s.remaining[HosType.DRIVE])
        assertEquals(70 * H, s.remaining[HosType.CYCLE])
    }
}
