package enginestate

import duty.DutyStatus

/** Logs engine power-up/shut-down events (EnginePowerOn/EnginePowerOff) once per change. */
interface LogEngineStateUseCase {

    /** The adapter reported [dutyStatus] (EnginePowerOn or EnginePowerOff). Returns at once. */
    fun log(dutyStatus: DutyStatus)

    /** The adapter sent a speed value: the engine reports data. */
    fun onSpeedUpdated()

    /** The adapter is no longer connected: what it reported so far no longer counts. */
    fun reset()

    /** Logout: forgets the stored state too. */
    fun invalidate()
}
