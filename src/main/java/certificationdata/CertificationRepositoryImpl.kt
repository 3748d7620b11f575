/*
 * Turns server certifications into Room rows for a driver and reads the logged-in driver's rows
 * back as screen entities, both through CertificationConverter, with vehicleId and location copied
 * across by hand on each path.
 */
package certificationdata

import app.certification.convert.CertificationConverter
import certification.CertificationEntity
import certification.CertificationRepository
import certification.NetworkCertificationDto
import certificationdao.CertificationDao
import com.ut.eld.view.Loggable
import sessiondata.SessionDataUseCase

class CertificationRepositoryImpl(
    private val certificationDao: CertificationDao,
    private val sessionDataUseCase: SessionDataUseCase,
    private val converter: CertificationConverter,
) : CertificationRepository, Loggable {

    override fun save(driverId: Long, certifications: List<NetworkCertificationDto>) {
        val rows = certifications.mapNotNull { dto ->
            try {
                converter.toDbFromNetwork(driverId, dto)
                    ?.copy(vehicleId = dto.vehicleId, location = dto.location.orEmpty())
            } catch (e: Exception) {
                logError("save: skipped $dto", e)
                null
            }
        }
        if (rows.isNotEmpty()) certificationDao.insert(rows)
        log("save: ${rows.size} of ${certifications.size} for driver $driverId")
    }

    /**
     * The range is half-open on updatedAt: from 1000 to 2000 includes 1000 and excludes 2000.
     */
    override fun getCertifications(fromMillis: Long, toMillis: Long): List<CertificationEntity> =
        certificationDao.findInRange(sessionDataUseCase.driverId(), fromMillis, toMillis).mapNotNull { db ->
            converter.toEntityFromDb(db)?.copy(vehicleId = db.vehicleId, location = db.location)
        }

    override fun clear() {
        certificationDao.clear(sessionDataUseCase.driverId())
    }
}
