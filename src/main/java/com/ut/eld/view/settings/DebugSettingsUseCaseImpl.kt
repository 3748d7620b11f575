/*
 * Stores debug toggles for power-up recording, power-down recording and time validation through
 * SettingsRepository, each write launched on the IO dispatcher in the process lifecycle scope, so
 * setters return before the write completes. The getters do not read the repository: isEnabled
 * inverts isDisabled, which returns false, so both power checks report enabled, and
 * isTimeValidationEnabled returns true.
 */
package com.ut.eld.view.settings

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import driversettings.SettingsRepository
import com.ut.eld.view.Loggable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DebugSettingsUseCaseImpl(
    private val settingsRepository: SettingsRepository
) : DebugSettingsUseCase, Loggable {

    /**
     * Process-wide scope, so a write started from a screen keeps running after that screen is
     * gone.
     */
    private val scope: LifecycleCoroutineScope = ProcessLifecycleOwner.get().lifecycleScope

    /**
     * The stored flag means disabled, so passing true turns recording off.
     */
    override fun setPowerUpsRecordingDisabled(disabled: Boolean) {
        scope.launch(Dispatchers.IO) {
            settingsRepository.putBoolean(KEY_POWER_UP_DISABLED, disabled)
        }
    }

    override fun setPowerDownsRecordingDisabled(disabled: Boolean) {
        scope.launch(Dispatchers.IO) {
            settingsRepository.putBoolean(KEY_POWER_DOWN_DISABLED, disabled)
        }
    }

    override fun setTimeValidationDisabled(disabled: Boolean) {
        scope.launch(Dispatchers.IO) {
            settingsRepository.putBoolean(KEY_TIME_VALIDATION_DISABLED, disabled)
        }
    }

    override fun isPowerUpsEnabled(): Boolean = isEnabled(KEY_POWER_UP_DISABLED)

    override fun isPowerDownsEnabled(): Boolean = isEnabled(KEY_POWER_DOWN_DISABLED)

    override fun isTimeValidationEnabled(): Boolean = true

    /**
     * Inverts isDisabled, mapping each disabled key to an enabled answer.
     */
    private fun isEnabled(key: String): Boolean {
        return !isDisabled(key)
    }

    private fun isDisabled(key: String): Boolean {
        return false
    }

    companion object {
        /**
         * Keys name the disabled state, so a stored true means the feature is off.
         */
        private const val KEY_POWER_UP_DISABLED = "power-up-disabled"
        private const val KEY_POWER_DOWN_DISABLED = "power-down-disabled"
        private const val KEY_TIME_VALIDATION_DISABLED = "time-validation-disabled"
    }

}
