/*
 * Builds the HistoryRepository that callers use. HistoryRepositoryImpl is internal, so code
 * outside its module can get one only through this factory, typed as the interface.
 */
package history

import app.event.EventRepository
import com.ut.eld.view.tab.dvir.data.repository.DvirRepository
import com.ut.eld.view.tab.profile.odometers.OdometersRepository
import com.ut.eld.view.tab.profile.odometers.ReadOnlyOdometersUseCase
import com.ut.eld.view.tab.profile.view.ProfileRepository
import com.ut.eld.view.tab.signredesign.SignatureRepository
import certification.CertificationRepository
import hos.HosCalculatorManager
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase

class HistoryRepositoryFactory {
    /**
     * A companion object, so callers use HistoryRepositoryFactory.create(...) without making an
     * instance.
     */
    companion object {
        fun create(
            dataSource: HistoryDataSource,
            eventRepository: EventRepository,
            profileRepository: ProfileRepository,
            sessionDataUseCase: SessionDataUseCase,
            hosCalculatorManager: HosCalculatorManager,
            odometersRepository: OdometersRepository,
            readOnlyOdometersUseCase: ReadOnlyOdometersUseCase,
            timeUseCase: TimeNowUseCase,
            signatureRepository: SignatureRepository,
            dvirRepository: DvirRepository,
            certificationRepository: CertificationRepository,
        ): HistoryRepository = HistoryRepositoryImpl(
            dataSource,
            eventRepository,
            profileRepository,
            sessionDataUseCase,
            hosCalculatorManager,
            timeUseCase,
            signatureRepository,
        )
    }
}
