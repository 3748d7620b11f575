/*
 * Converts certification data into entity and stored forms, and each method returns null for a
 * null input. Both network conversions share parseDateTime and the same defaults for missing
 * fields. A stored row made by toDbFromNetwork therefore reads back through toEntityFromDb with
 * the same values and the same instant.
 */
package app.certification.convert

import certification.Certification
import certification.NetworkCertificationDto
import certification.CertificationEntity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class CertificationConverterImpl : CertificationConverter {

    /**
     * An empty date falls back to the current UTC time, read again on each call. Otherwise Joda
     * parses ISO-8601 text and throws on malformed input.
     */
    private fun parseDateTime(networkCertificationDto: NetworkCertificationDto): DateTime =
        if (networkCertificationDto.date.isEmpty()) {
            DateTime.now(DateTimeZone.UTC)
        } else {
            DateTime.parse(networkCertificationDto.date)
        }

    override fun toEntityFromDb(dbCertificationDto: Certification?): CertificationEntity? = dbCertificationDto?.let {
        CertificationEntity(
            it.remoteId,
            it.driverId,
            DateTime(it.updatedAt, DateTimeZone.UTC),
            it.action,
            it.sequenceIDNumber,
            it.userName,
            it.comment
        )
    }

    override fun toEntityFromNetwork(
        driverId: Long,
        networkCertificationDto: NetworkCertificationDto?
    ): CertificationEntity? = networkCertificationDto?.let {
        CertificationEntity(
            it.id,
            driverId,
            parseDateTime(it),
            it.action,
            it.sequenceIDNumber?.toLongOrNull() ?: -1,
            it.userName ?: "",
            it.comment ?: ""
        )
    }

    override fun toDbFromNetwork(
        driverId: Long,
        networkCertificationDto: NetworkCertificationDto?
    ): Certification? = networkCertificationDto?.let {
        Certification(
            driverId = driverId,
            remoteId = it.id,
            updatedAt = parseDateTime(it).millis,
            sequenceIDNumber = it.sequenceIDNumber?.toLongOrNull() ?: -1,
            userName = it.userName ?: "",
            comment = it.comment ?: "",
            action = it.action
        )
    }
}
