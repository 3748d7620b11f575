package odometer

import app.storage.EldDataEntity
import com.ut.eld.shared.Logger
import time.TimeNowUseCase
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The value to report for an adapter reading (odometer miles or engine hours): the last reading
 * at the ELD's 0.1 precision, or 0 when none was ever read or it is not a number.
 */
object OdometerCalculator {

    private const val TAG = "OdometerCalculator"

    fun calculate(entity: EldDataEntity?, timeUseCase: TimeNowUseCase): Double {
        val value = entity?.value?.toDoubleOrNull()?.takeIf { !it.isNaN() && it >= 0 } ?: return 0.0
        val ageSeconds = (timeUseCase.now().millis - entity.lastUpdatedMs) / 1000
        Logger.d(TAG, "${entity.type}: $value, read ${ageSeconds}s ago")
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toDouble()
    }
}
