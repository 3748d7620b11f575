package enginestate

import duty.DutyStatus
import enginestate.EngineStateStorage.EngineState

/**
 * Decides which engine event, if any, is due. An engine state is logged once per change for a
 * driver and vehicle: a repeat of the last logged state is not logged again.
 */
class EngineStateCalculator {

    /** [reported] if it differs from [last] for this driver and vehicle, else null. */
    fun next(last: EngineState?, reported: DutyStatus, driverId: Long, vehicleId: Long): DutyStatus? {
        if (reported != DutyStatus.EnginePowerOn && reported != DutyStatus.EnginePowerOff) return null
        val sameUnit = last != null && last.driverId == driverId && last.vehicleId == vehicleId
        return if (sameUnit && last!!.status == reported) null else reported
    }

    /**
     * For adapters that report speed but no engine state: speed data arriving for
     * [SPEED_ONLY_MILLIS] since [speedSince], with no engine state reported and none known for
     * this driver and vehicle, means the engine runs. A known state is never overridden by speed.
     */
    fun fromSpeed(
        last: EngineState?,
        speedSince: Long,
        now: Long,
        engineStateReported: Boolean,
        driverId: Long,
        vehicleId: Long,
    ): DutyStatus? {
        if (engineStateReported || speedSince <= 0L || now - speedSince < SPEED_ONLY_MILLIS) return null
        val known = last != null && last.driverId == driverId && last.vehicleId == vehicleId
        return if (known) null else DutyStatus.EnginePowerOn
    }

    companion object {
        const val SPEED_ONLY_MILLIS = 60_000L
    }
}
