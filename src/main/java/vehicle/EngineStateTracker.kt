package vehicle

/**
 * Tells the engine and motion state from RPM and speed: the engine runs while RPM is above
 * [RUNNING_RPM]; it is off after [OFF_SAMPLES] readings in a row with RPM 0. The vehicle moves while
 * the engine runs and speed is above [MOVING_SPEED], and stands (Motionless) while the engine runs at
 * or below it.
 */
class EngineStateTracker {
    private var zeroRpmCount = 0

    var engineState: DeviceMode = DeviceMode.Na
        private set

    var motionState: MotionState = MotionState.Na
        private set

    /** The same as [engineState] (the WirelessLink handler's name for it). */
    val mode: DeviceMode get() = engineState

    fun update(rpm: Int, speed: Float) {
        when {
            rpm > RUNNING_RPM -> {
                zeroRpmCount = 0
                engineState = DeviceMode.PowerOn
            }
            rpm <= 0 -> {
                zeroRpmCount++
                if (zeroRpmCount >= OFF_SAMPLES) engineState = DeviceMode.PowerOff
            }
            else -> zeroRpmCount = 0
        }
        motionState = if (engineState == DeviceMode.PowerOn && speed > MOVING_SPEED) MotionState.InMotion
        else if (engineState == DeviceMode.PowerOn) MotionState.Motionless
        else MotionState.Na
    }

    fun reset() {
        zeroRpmCount = 0
        engineState = DeviceMode.Na
        motionState = MotionState.Na
    }

    companion object {
        const val RUNNING_RPM = 300
        const val OFF_SAMPLES = 3
        const val MOVING_SPEED = 0.5f
    }
}
