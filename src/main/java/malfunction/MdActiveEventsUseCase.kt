package malfunction

import com.ut.eld.md.model.MdEventCode
import kotlinx.coroutines.flow.Flow

/** Malfunction and diagnostic codes currently active (logged and not yet cleared). */
interface MdActiveEventsUseCase {
    fun activeCodes(): List<MdEventCode>
    fun observeActiveCodes(): Flow<List<MdEventCode>>
}
