/*
 * Keeps the special driving mode in UserPreferences and mirrors it in a StateFlow seeded from the
 * stored value, so observers see the saved mode after a restart.
 */
package specialdriving

import driving.SpecialDrivingType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import preferences.UserPreferences

class SpecialDrivingUseCaseImpl(
    private val userPreferences: UserPreferences
) : SpecialDrivingUseCase {

    private val mode = MutableStateFlow(userPreferences.specialDrivingType)

    override fun modeObservable(): StateFlow<SpecialDrivingType> = mode.asStateFlow()

    override fun currentMode(): SpecialDrivingType = mode.value

    override fun setMode(type: SpecialDrivingType, notes: String) {
        userPreferences.specialDrivingType = type
        // Notes are kept only while a mode is on: switching to None stores an empty string,
        // whatever notes were passed.
        userPreferences.specialDrivingNotes = if (type == SpecialDrivingType.None) "" else notes
        mode.value = type
    }

    override fun notes(): String = userPreferences.specialDrivingNotes

    override fun clear() = setMode(SpecialDrivingType.None)
}
