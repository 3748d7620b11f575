/*
 * save writes the state as four separate keys and load rebuilds it from them. The status key alone
 * decides whether a state exists.
 */
package enginestate

import duty.DutyStatus
import state.SharedKeyValueStorage

/**
 * The last engine state logged (EnginePowerOn/EnginePowerOff), with its time, driver and
 * vehicle. Kept in the shared key-value store, so it survives restarts.
 */
class EngineStateStorage(private val storage: SharedKeyValueStorage) {

    data class EngineState(
        val status: DutyStatus,
        val time: Long,
        val driverId: Long,
        val vehicleId: Long,
    )

    fun load(): EngineState? {
        /**
         * An empty status, or a name no DutyStatus has, means no state, whatever the other three
         * keys hold.
         */
        val status = storage.getString(KEY_STATUS).takeIf { it.isNotEmpty() }
            ?.let { name -> DutyStatus.values().firstOrNull { it.name == name } }
            ?: return null
        return EngineState(
            status = status,
            time = storage.getLong(KEY_TIME),
            driverId = storage.getLong(KEY_DRIVER),
            vehicleId = storage.getLong(KEY_VEHICLE),
        )
    }

    fun save(state: EngineState) {
        storage.putString(KEY_STATUS, state.status.name)
        storage.putLong(KEY_TIME, state.time)
        storage.putLong(KEY_DRIVER, state.driverId)
        storage.putLong(KEY_VEHICLE, state.vehicleId)
    }

    fun clear() {
        // Removes all four keys, so load returns null until the next save.
        listOf(KEY_STATUS, KEY_TIME, KEY_DRIVER, KEY_VEHICLE).forEach(storage::remove)
    }

    private companion object {
        const val KEY_STATUS = "engine_state_status"
        const val KEY_TIME = "engine_state_time"
        const val KEY_DRIVER = "engine_state_driver_id"
        const val KEY_VEHICLE = "engine_state_vehicle_id"
    }
}
