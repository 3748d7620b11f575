/*
 * Turns the active MD codes into the two indicator flags: malfunction when any active code is a
 * malfunction, diagnostic when any is not. The observed flow emits only when a flag changes.
 */
package malfunction

import com.ut.eld.md.model.MdEventCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class MdIndicatorsUseCaseImpl(
    private val mdActiveEventsUseCase: MdActiveEventsUseCase,
) : MdIndicatorsUseCase {

    override fun observeIndicators(): Flow<MdIndicators> =
        mdActiveEventsUseCase.observeActiveCodes().map { toIndicators(it) }.distinctUntilChanged()

    override fun indicators(): MdIndicators = toIndicators(mdActiveEventsUseCase.activeCodes())

    private fun toIndicators(codes: List<MdEventCode>) =
        MdIndicators(codes.any { it.isMalfunction }, codes.any { !it.isMalfunction })
}
