package malfunction

import kotlinx.coroutines.flow.Flow

/** The two ELD indicators: malfunction (M) and data diagnostic (D), each on while any code is active. */
interface MdIndicatorsUseCase {
    fun observeIndicators(): Flow<MdIndicators>
    fun indicators(): MdIndicators
}

data class MdIndicators(val malfunction: Boolean, val diagnostic: Boolean)
