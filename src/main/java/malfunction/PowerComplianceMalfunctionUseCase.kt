package malfunction

/** Power compliance malfunction (P): the ELD was off 30 minutes or more within 24 hours. */
interface PowerComplianceMalfunctionUseCase {
    fun check()
    fun isActive(): Boolean
}
