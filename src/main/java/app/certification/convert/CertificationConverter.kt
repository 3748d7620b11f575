package app.certification.convert

import app.certification.dto.Certification
import app.certification.dto.NetworkCertificationDto
import app.certification.entity.CertificationEntity

/**
 * Null input always yields null. Network conversions take driverId from the argument, not from the
 * payload.
 */
interface CertificationConverter {
    fun toEntityFromDb(dbCertificationDto: Certification?): CertificationEntity?
    fun toEntityFromNetwork(driverId: Long, networkCertificationDto: NetworkCertificationDto?): CertificationEntity?
    fun toDbFromNetwork(driverId: Long, networkCertificationDto: NetworkCertificationDto?): Certification?
}
