/*
 * Holds the motion state in memory in a MutableStateFlow starting at Na. save sets it and clear
 * returns it to Na; saving the value already held emits nothing to collectors.
 */
package device

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import vehicle.MotionState

class TruckMotionStateRepositoryImpl : TruckMotionStateRepository {
    private val state = MutableStateFlow(MotionState.Na)

    override fun motionState(): StateFlow<MotionState> = state

    override fun save(state: MotionState) {
        this.state.value = state
    }

    override fun clear() {
        state.value = MotionState.Na
    }
}
