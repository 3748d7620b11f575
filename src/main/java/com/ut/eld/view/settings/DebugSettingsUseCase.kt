package com.ut.eld.view.settings

/** The debug screen's switches (DebugActivity); the setters store the "disabled" flags. */
interface DebugSettingsUseCase {
    fun setPowerUpsRecordingDisabled(disabled: Boolean)
    fun setPowerDownsRecordingDisabled(disabled: Boolean)
    fun setTimeValidationDisabled(disabled: Boolean)
    fun isPowerUpsEnabled(): Boolean
    fun isPowerDownsEnabled(): Boolean
    fun isTimeValidationEnabled(): Boolean
}
