package app.logtime

import kotlin.jvm.internal.Ref

/**
 * Shifts both bounds of the window forward by two hours.
 */
internal class WindowExtender(
    private val windowStart: Ref.LongRef,
    private val hosCalculator: HosCalculator,
    private val windowEnd: Ref.LongRef,
) : (Long) -> Unit {

    /**
     * violationStart is not read. Each bound moves by 7,200,000 ms, so a 10:00–12:00 window
     * becomes 12:00–14:00.
     */
    fun extendByTwoHours(violationStart: Long) {
        hosCalculator.prepareWindow()
        windowStart.element += 7_200_000L // two hours in ms
        hosCalculator.prepareWindow()
        windowEnd.element += 7_200_000L
    }

    override fun invoke(violationStart: Long) = extendByTwoHours(violationStart)
}
