package device

import kotlinx.coroutines.flow.StateFlow
import vehicle.MotionState

/**
 * The truck's motion state as the engine adapter reports it (App: truckMotionStateRepository).
 */
interface TruckMotionStateRepository {
    fun motionState(): StateFlow<MotionState>
    fun save(state: MotionState)
    fun clear()
}
