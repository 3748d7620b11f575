package specialdriving

import driving.SpecialDrivingType
import kotlinx.coroutines.flow.StateFlow

/** The special driving mode (personal conveyance, yard moves) the driver has on. */
interface SpecialDrivingUseCase {
    fun modeObservable(): StateFlow<SpecialDrivingType>
    fun currentMode(): SpecialDrivingType
    fun isOn(): Boolean = currentMode() != SpecialDrivingType.None

    /** Switches [type] on; the notes go with it and are dropped when the mode goes off. */
    fun setMode(type: SpecialDrivingType, notes: String = "")
    fun notes(): String

    /** Turns the mode off. */
    fun clear()
}
