package certification

/**
 * The logged-in driver's certifications as the server reported them, kept in Room. Calls block,
 * so callers use a background thread.
 */
interface CertificationRepository {
    /** Stores (or replaces, by server id) the certifications the server sent for [driverId]. */
    fun save(driverId: Long, certifications: List<NetworkCertificationDto>)

    /** The driver's certifications made from [fromMillis] (inclusive) to [toMillis] (exclusive), oldest first. */
    fun getCertifications(fromMillis: Long, toMillis: Long): List<CertificationEntity>

    /** Removes the logged-in driver's certifications. */
    fun clear()
}
