package com.ut.eld.view.chat.core.room

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ut.eld.EldEventType
import com.ut.eld.api.model.DutyStatusHosEvent
import com.ut.eld.api.model.EldEvent
import duty.DutyStatus
import event.EventEntity
import identification.DriverIdentification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Queries over the events table. Time bounds are epoch milliseconds and inclusive unless a name
 * says "after"/"before" (strict). "Last" means the greatest timestamp.
 */
@Dao
abstract class EldEventsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg events: EventEntity): Array<Long>

    @Query("SELECT * FROM events WHERE id = :id LIMIT 1")
    abstract fun findById(id: Long): EventEntity?

    /** Deletes the event only while its sync state matches: value 1 = not synced yet. */
    @Query("DELETE FROM events WHERE id = :id AND (1 - is_synced) = :value")
    abstract fun deleteByIdAndNeedSync(id: Long, value: Int)

    /**
     * The driver's events of [typesBetweenRange] in [from, to], preceded by the driver's last
     * event of [typesBeforeRangeStart] before [from] (the status the range starts in), oldest first.
     */
    @Query(
        "SELECT * FROM events WHERE driver_id = :driverId AND (" +
            "(timestamp BETWEEN :from AND :to AND type IN (:typesBetweenRange)) OR " +
            "id = (SELECT id FROM events WHERE driver_id = :driverId AND timestamp < :from " +
            "AND type IN (:typesBeforeRangeStart) ORDER BY timestamp DESC LIMIT 1)" +
            ") ORDER BY timestamp"
    )
    abstract fun findAllByDriverId(
        driverId: Long,
        from: Long,
        to: Long,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>,
    ): List<EventEntity>

    /** [findAllByDriverId] for one range, re-emitted whenever the events table changes. */
    @Query(
        "SELECT * FROM events WHERE driver_id = :driverId AND (" +
            "(timestamp BETWEEN :from AND :to AND type IN (:typesBetweenRange)) OR " +
            "id = (SELECT id FROM events WHERE driver_id = :driverId AND timestamp < :from " +
            "AND type IN (:typesBeforeRangeStart) ORDER BY timestamp DESC LIMIT 1)" +
            ") ORDER BY timestamp"
    )
    abstract fun observe(
        driverId: Long,
        from: Long,
        to: Long,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>,
    ): Flow<List<EventEntity>>

    /** Same as [findAllByDriverId], for a vehicle's events of all drivers. */
    @Query(
        "SELECT * FROM events WHERE vehicle_id = :vehicleId AND (" +
            "(timestamp BETWEEN :from AND :to AND type IN (:typesBetweenRange)) OR " +
            "id = (SELECT id FROM events WHERE vehicle_id = :vehicleId AND timestamp < :from " +
            "AND type IN (:typesBeforeRangeStart) ORDER BY timestamp DESC LIMIT 1)" +
            ") ORDER BY timestamp"
    )
    abstract fun findAllByVehicleId(
        vehicleId: Long,
        from: Long,
        to: Long,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>,
    ): List<EventEntity>

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND type IN (:types) ORDER BY timestamp")
    abstract fun findAllByDriverId(driverId: Long, vararg types: DutyStatus): List<EventEntity>

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND type IN (:types) ORDER BY timestamp")
    abstract fun observe(driverId: Long, vararg types: DutyStatus): Flow<List<EventEntity>>

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND timestamp BETWEEN :from AND :to AND type IN (:types) ORDER BY timestamp")
    abstract fun findAllByTypesInRange(driverId: Long, from: Long, to: Long, vararg types: DutyStatus): List<EventEntity>

    /** The first [limit] events of [types] at or after [start], oldest first. */
    @Query("SELECT * FROM events WHERE driver_id = :driverId AND timestamp >= :start AND type IN (:types) ORDER BY timestamp LIMIT :limit")
    abstract fun findAllByTypesStartingFrom(driverId: Long, start: Long, limit: Int, vararg types: DutyStatus): List<EventEntity>

    /**
     * Events not yet sent: the driver's own, and those assumed from unidentified driving
     * ([driverIdentification]) whatever their driver id. Oldest first.
     */
    @Query("SELECT * FROM events WHERE is_synced = 0 AND (driver_id = :driverId OR driver_identification = :driverIdentification) ORDER BY timestamp")
    abstract fun findAllNotSynced(driverId: Long, driverIdentification: DriverIdentification): List<EventEntity>

    @Query("SELECT type FROM events WHERE driver_id = :driverId AND type IN (:types) ORDER BY timestamp DESC LIMIT 1")
    abstract fun findLastEventTypeWithin(driverId: Long, vararg types: DutyStatus): DutyStatus?

    /** The driver's last event of [types], or null when there is none. */
    @Query("SELECT * FROM events WHERE driver_id = :driverId AND type IN (:types) ORDER BY timestamp DESC LIMIT 1")
    abstract fun lastEventForTypesOrNull(driverId: Long, vararg types: DutyStatus): EventEntity?

    /** The driver's last [limit] events of [types], newest first, re-emitted on every change. */
    @Query("SELECT * FROM events WHERE driver_id = :driverId AND type IN (:types) ORDER BY timestamp DESC LIMIT :limit")
    abstract fun observeLastEventWithin(driverId: Long, limit: Int, vararg types: DutyStatus): Flow<List<EventEntity>>

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND type IN (:types) ORDER BY timestamp DESC LIMIT :limit")
    abstract fun findLastEventWithinByDriverId(driverId: Long, limit: Int, vararg types: DutyStatus): List<EventEntity>

    @Query("SELECT * FROM events WHERE vehicle_id = :vehicleId AND type IN (:types) ORDER BY timestamp DESC LIMIT :limit")
    abstract fun findLastEventWithinByVehicleId(vehicleId: Long, limit: Int, vararg types: DutyStatus): List<EventEntity>

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND timestamp BETWEEN :rangeStart AND :rangeEnd AND type IN (:types) ORDER BY timestamp DESC LIMIT 1")
    abstract fun getLastEventBetweenForTypes(driverId: Long, rangeStart: Long, rangeEnd: Long, vararg types: DutyStatus): EventEntity?

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND vehicle_id = :vehicleId AND is_synced = 0 AND accumulated_vehicle_miles > 0 ORDER BY timestamp DESC LIMIT 1")
    abstract fun findLastNotSyncedWithOdometer(driverId: Long, vehicleId: Long): EventEntity?

    /** The first event in [from, to] that carries an odometer reading above zero. */
    @Query("SELECT * FROM events WHERE driver_id = :driverId AND timestamp BETWEEN :from AND :to AND type IN (:types) AND accumulated_vehicle_miles > 0 ORDER BY timestamp LIMIT 1")
    abstract fun getFirstEventWithNonZeroOdometerBetween(driverId: Long, from: Long, to: Long, vararg types: DutyStatus): EventEntity?

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND timestamp < :from AND type IN (:types) ORDER BY timestamp DESC LIMIT 1")
    abstract fun findLastEventBeforeForTypes(driverId: Long, from: Long, vararg types: DutyStatus): EventEntity?

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND vehicle_id = :vehicleId AND timestamp < :from AND type IN (:types) ORDER BY timestamp DESC LIMIT 1")
    abstract fun findLastEventBeforeForTypes(driverId: Long, vehicleId: Long, from: Long, vararg types: DutyStatus): EventEntity?

    /** Up to [limit] events strictly after [from], oldest first when [isAsc], else newest first. */
    @Query(
        "SELECT * FROM events WHERE driver_id = :driverId AND timestamp > :from AND type IN (:types) " +
            "ORDER BY CASE WHEN :isAsc THEN timestamp END ASC, CASE WHEN :isAsc THEN NULL ELSE timestamp END DESC LIMIT :limit"
    )
    abstract fun findEventsAfterForDriverByTypes(driverId: Long, from: Long, isAsc: Boolean, limit: Int, vararg types: DutyStatus): List<EventEntity>

    @Query(
        "SELECT * FROM events WHERE vehicle_id = :vehicleId AND timestamp > :from AND type IN (:types) " +
            "ORDER BY CASE WHEN :isAsc THEN timestamp END ASC, CASE WHEN :isAsc THEN NULL ELSE timestamp END DESC LIMIT :limit"
    )
    abstract fun findEventsAfterForVehicleByTypes(vehicleId: Long, from: Long, isAsc: Boolean, limit: Int, vararg types: DutyStatus): List<EventEntity>

    @Query(
        "SELECT * FROM events WHERE timestamp > :from AND type IN (:types) " +
            "ORDER BY CASE WHEN :isAsc THEN timestamp END ASC, CASE WHEN :isAsc THEN NULL ELSE timestamp END DESC LIMIT :limit"
    )
    abstract fun findAllEventsAfterByTypes(from: Long, isAsc: Boolean, limit: Int, vararg types: DutyStatus): List<EventEntity>

    /** Up to [limit] events strictly before [from], newest first when [isDesc], else oldest first. */
    @Query(
        "SELECT * FROM events WHERE driver_id = :driverId AND timestamp < :from AND type IN (:types) " +
            "ORDER BY CASE WHEN :isDesc THEN timestamp END DESC, CASE WHEN :isDesc THEN NULL ELSE timestamp END ASC LIMIT :limit"
    )
    abstract fun findEventsBeforeForDriverByTypes(driverId: Long, from: Long, isDesc: Boolean, limit: Int, vararg types: DutyStatus): List<EventEntity>

    @Query(
        "SELECT * FROM events WHERE vehicle_id = :vehicleId AND timestamp < :from AND type IN (:types) " +
            "ORDER BY CASE WHEN :isDesc THEN timestamp END DESC, CASE WHEN :isDesc THEN NULL ELSE timestamp END ASC LIMIT :limit"
    )
    abstract fun findEventsBeforeForVehicleByTypes(vehicleId: Long, from: Long, isDesc: Boolean, limit: Int, vararg types: DutyStatus): List<EventEntity>

    @Query("UPDATE events SET is_synced = 1, server_event_id = :serverEventId, location_description = :textLocation WHERE id = :id")
    abstract fun setIsSynced(id: Long, serverEventId: String, textLocation: String)

    /** Marks an edited event for the next sync. */
    @Query("UPDATE events SET is_synced = 0 WHERE id = :id")
    abstract fun setNotSynced(id: Long)

    @Query("UPDATE events SET type = :type, coordinates = :coordinates, location_description = :textLocationAddress, notes = :notes WHERE id = :id")
    abstract fun update(id: Long, type: DutyStatus, coordinates: String, textLocationAddress: String, notes: String)

    @Query("UPDATE events SET accumulated_vehicle_miles = :odometerInfo, elapsed_engine_hours = :engineInfo WHERE id = :id")
    abstract fun updateOdometers(id: Long, odometerInfo: Double?, engineInfo: Double?)

    @Query("DELETE FROM events WHERE driver_id = :driverId AND type = :type AND timestamp = :time")
    abstract fun deleteByTypeAndTime(driverId: Long, type: DutyStatus, time: Long)

    @Query("DELETE FROM events WHERE driver_id = :driverId AND timestamp BETWEEN :from AND :to AND type IN (:types)")
    abstract fun clearRangeByTypes(driverId: Long, from: Long, to: Long, vararg types: DutyStatus)

    @Query("DELETE FROM events WHERE driver_id = :driverId")
    abstract fun clearByDriverId(driverId: Long)

    /** Deletes the events assumed from unidentified driving that the server already has. */
    fun clearSyncedUnidentified() = clearSynced(DriverIdentification.AssumedFromUnidentifiedDriver)

    @Query("DELETE FROM events WHERE is_synced = 1 AND driver_identification = :driverIdentification")
    protected abstract fun clearSynced(driverIdentification: DriverIdentification)

    /** Deletes every driver's events. */
    @Query("DELETE FROM events")
    abstract fun clear()

    @Query("DELETE FROM events WHERE driver_id = :driverId")
    abstract fun clear(driverId: Long)

    @Query("SELECT id FROM events WHERE driver_id = :driverId AND timestamp = :time AND type = :type LIMIT 1")
    abstract fun findIdByTime(driverId: Long, time: Long, type: DutyStatus): Long?

    @Query("SELECT * FROM events WHERE driver_id = :driverId AND is_synced = 0 AND type IN (:types) ORDER BY timestamp")
    abstract fun findNotSyncedOfTypes(driverId: Long, vararg types: DutyStatus): List<EventEntity>

    /*
     * The older generation's form (EldEvent, EldEventType) over the same events table. An EldEvent
     * is keyed by driver, time and type, so saving one replaces the row with that key. Types the
     * table has no value for (EldEventType.dutyStatus null) are neither stored nor found.
     */

    fun insert(vararg events: EldEvent) {
        events.forEach { event ->
            val entity = event.toEntity() ?: return@forEach
            insert(entity.copy(id = findIdByTime(entity.driverId, entity.timestamp, entity.type) ?: 0))
        }
    }

    fun update(events: List<EldEvent>) = insert(*events.toTypedArray())

    fun loadNotSyncedEventsOfType(driverId: Long, vararg types: EldEventType): List<EldEvent> =
        findNotSyncedOfTypes(driverId, *statuses(types.asList())).map(EldEvent::of)

    fun lastEventForTypesOrNull(driverId: Long, vararg types: EldEventType): EldEvent? =
        lastEventForTypesOrNull(driverId, *statuses(types.asList()))?.let(EldEvent::of)

    /** The vehicle's last event not yet sent that carries its odometer (and engine hours). */
    fun getLastUnsyncedEldEventWithTruckStatsByVehicleId(driverId: Long, vehicleId: Long): EldEvent? =
        findLastNotSyncedWithOdometer(driverId, vehicleId)?.let(EldEvent::of)

    fun getLastEventOfType(driverId: Long, vararg types: EldEventType): EldEvent? =
        lastEventForTypesOrNull(driverId, *types)

    fun getFirstEventOfType(driverId: Long, vararg types: EldEventType): EldEvent? =
        findAllByTypesStartingFrom(driverId, Long.MIN_VALUE, 1, *statuses(types.asList())).firstOrNull()?.let(EldEvent::of)

    fun getLastEventBetween(driverId: Long, timeFrom: Long, timeTo: Long, type: EldEventType): EldEvent? =
        getLastEventBetweenForTypes(driverId, timeFrom, timeTo, *statuses(listOf(type)))?.let(EldEvent::of)

    fun loadEldEventsForRange(driverId: Long, from: Long, to: Long, vararg types: EldEventType): List<EldEvent> =
        findAllByTypesInRange(driverId, from, to, *statuses(types.asList())).map(EldEvent::of)

    fun deleteByTypeAndTime(driverId: Long, type: EldEventType, time: Long) {
        type.dutyStatus?.let { deleteByTypeAndTime(driverId, it, time) }
    }

    fun clear(driverId: Long, from: Long, to: Long, vararg types: EldEventType) =
        clearRangeByTypes(driverId, from, to, *statuses(types.asList()))

    /**
     * The statuses of a day for the HOS calculation: events of [adcEventsTypes] in the range,
     * preceded by the last event before it whose type is not in [eventsTypes] (the status the day
     * starts in).
     */
    fun loadDutyStatusHosEventsForRangeTakingIntoAccountAdc(
        driverId: Long, startTimeMs: Long, endTimeMs: Long,
        eventsTypes: List<EldEventType>, adcEventsTypes: List<EldEventType>,
    ): MutableList<DutyStatusHosEvent> =
        findAllByDriverId(driverId, startTimeMs, endTimeMs, statuses(adcEventsTypes - eventsTypes.toSet()).asList(),
            statuses(adcEventsTypes).asList()).mapTo(ArrayList()) { DutyStatusHosEvent(it.timestamp, EldEventType.of(it.type)) }

    fun loadAllDutyStatusHosEventsOfType(driverId: Long, type: EldEventType): List<DutyStatusHosEvent> =
        findAllByDriverId(driverId, *statuses(listOf(type))).map { DutyStatusHosEvent(it.timestamp, EldEventType.of(it.type)) }

    /**
     * A day's events for display: [types] and [intermediateLocation] events in the range, preceded
     * by the last event of [dutyStatusTypes] before it.
     */
    fun loadDisplayDutyStatusEventsList(
        driverId: Long, from: Long, to: Long, dutyStatusTypes: List<EldEventType>,
        intermediateLocation: EldEventType, types: List<EldEventType>,
    ): List<EldEvent> =
        findAllByDriverId(driverId, from, to, statuses(dutyStatusTypes).asList(), statuses(types + intermediateLocation).asList())
            .map(EldEvent::of)

    /** [loadDisplayDutyStatusEventsList], re-emitted whenever the events table changes. */
    fun loadDisplayDutyStatusEvents(
        driverId: Long, from: Long, to: Long, dutyStatusTypes: List<EldEventType>,
        intermediateLocation: EldEventType, types: List<EldEventType>,
    ): LiveData<List<EldEvent>> =
        observe(driverId, from, to, statuses(dutyStatusTypes).asList(), statuses(types + intermediateLocation).asList())
            .map { events -> events.map(EldEvent::of) }.asLiveData()

    private fun statuses(types: Collection<EldEventType>): Array<DutyStatus> = types.mapNotNull { it.dutyStatus }.toTypedArray()
}
