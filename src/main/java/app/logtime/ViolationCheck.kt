/*
 * Acts as a five-argument callback that, for each window step, asks HosCalculator for shift and
 * drive violation times against two remaining-time counters, records any it finds, and then draws
 * the step down from those counters. The counters are Ref.LongRef objects passed in by the caller,
 * so each invocation changes state that every other holder sees. Call order matters because each
 * step's check uses the time left after earlier steps.
 */
package app.logtime

import com.ut.eld.enums.HosType
import kotlin.jvm.internal.Ref
import violation.ViolationSource

/**
 * Reports shift and drive violations found for the current window step,
 * then deducts the step from the remaining shift time and, when the
 * violation source is enabled, from the remaining drive time.
 */
internal class ViolationCheck(
    private val violationSource: ViolationSource,
    private val hosCalculator: HosCalculator,
    private val shiftRemaining: Ref.LongRef,
    private val driveRemaining: Ref.LongRef,
    private val verbose: Boolean,
) : (Long, Long, Long, Long, Long) -> Unit {

    fun checkViolations(
        fallbackStart: Long,
        hosOverwriteStart: Long,
        windowStart: Long,
        windowEnd: Long,
        windowStep: Long
    ) {
        // Violations are looked up before the deductions below, so findViolation sees the time
        // remaining at the start of this step.
        if (violationSource.isEnabled()) {
            hosCalculator.findViolation(shiftRemaining.element, windowStart, windowStep)?.let {
                HosCalculator.logViolation(verbose, "SHIFT VIOLATION at ${hosCalculator.dateTimeHelper.toDateTimeString(it)}")
                hosCalculator.addViolation(it, HosType.SHIFT)
            }
            hosCalculator.findViolation(driveRemaining.element, windowStart, windowStep)?.let {
                hosCalculator.addViolation(it, HosType.DRIVE)
                HosCalculator.logViolation(verbose, "DRIVE VIOLATION at ${hosCalculator.dateTimeHelper.toDateTimeString(it)}")
            }
        }
        shiftRemaining.element -= windowStep

        if (violationSource.isEnabled()) {
            driveRemaining.element -= windowStep
        }
    }

    override fun invoke(
        fallbackStart: Long,
        hosOverwriteStart: Long,
        windowStart: Long,
        windowEnd: Long,
        windowStep: Long
    ) = checkViolations(fallbackStart, hosOverwriteStart, windowStart, windowEnd, windowStep)
}
