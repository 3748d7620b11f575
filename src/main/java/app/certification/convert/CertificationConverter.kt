/*
 * Declares conversions from stored or network certification data to entities, and from network to
 * stored form, attaching a driver id to network data.
 */
package app.certification.convert

import certification.Certification
import certification.NetworkCertificationDto
import certification.CertificationEntity

interface CertificationConverter {
    fun toEntityFromDb(dbCertificationDto: Certification?): CertificationEntity?
    fun toEntityFromNetwork(driverId: Long, networkCertificationDto: NetworkCertificationDto?): CertificationEntity?
    fun toDbFromNetwork(driverId: Long, networkCertificationDto: NetworkCertificationDto?): Certification?
}
