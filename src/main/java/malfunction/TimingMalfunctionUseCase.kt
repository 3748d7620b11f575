package malfunction

/** Timing compliance malfunction (T): ELD time off UTC by more than 10 minutes. */
interface TimingMalfunctionUseCase {
    /** Compares the ELD's time with [referenceUtcMillis] (by default the device clock). */
    fun check(referenceUtcMillis: Long = System.currentTimeMillis())
    fun isActive(): Boolean
}
