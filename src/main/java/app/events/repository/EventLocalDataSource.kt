/*
 * Declares the local store for duty-status events, covering insertion, deletion, sync marking,
 * field updates and queries by driver, vehicle, time and DutyStatus type. Queries return lists,
 * single nullable entities, or Flows for callers that observe changes. Time ranges are given as
 * LongRange, and type filters as varargs or lists of DutyStatus.
 */
package app.events.repository

import duty.DutyStatus
import event.EventEntity
import kotlinx.coroutines.flow.Flow
import kotlin.ranges.LongRange

interface EventLocalDataSource {
    fun insertEvents(vararg events: EventEntity): Array<Long>
    fun deleteById(id: Long)
    /**
     * Takes two type lists, one for events before the range start and one for events inside the
     * range; the implementation passes dateRange.first and dateRange.last unchanged.
     */
    fun findAllByDriverIdInRange(
        driverId: Long,
        dateRange: LongRange,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>,
    ): List<EventEntity>

    fun clearByDriverId(driverId: Long)
    fun clearSyncedUnidentified()
    fun findAllNotSynced(driverId: Long) : List<EventEntity>

    fun findLastEventType(driverId: Long, vararg types: DutyStatus): DutyStatus?
    fun findAllByVehicleIdInRange(
        vehicleId: Long,
        dateRange: LongRange,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>,
    ): List<EventEntity>

    fun findAllByDriverId(driverId: Long, vararg types: DutyStatus): List<EventEntity>
    /**
     * In the implementation, from becomes the DAO's start argument and limit is passed unchanged.
     */
    fun findAllByTypesStartingFrom(driverId: Long, from: Long, limit: Int, vararg types: DutyStatus): List<EventEntity>
    fun findById(id: Long): EventEntity?
    fun observeLastEventWithin(driverId: Long, limit: Int, vararg types: DutyStatus): Flow<List<EventEntity>>
    fun getLastEventBetweenForTypes(
        driverId: Long,
        rangeStart: Long,
        rangeEnd: Long,
        vararg types: DutyStatus
    ): EventEntity?

    fun findLastEventWithinByVehicleId(
        vehicleId: Long,
        limit: Int,
        vararg types: DutyStatus
    ): List<EventEntity>

    fun observeByDriverIdInRange(
        driverId: Long,
        dateRange: LongRange,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>,
    ): Flow<List<EventEntity>>

    /**
     * The vararg is named type but accepts several statuses; the implementation uses the DAO query
     * for the first event with a non-zero odometer between range.first and range.last.
     */
    fun findFirstWithOdometerInRange(driverId: Long, range: LongRange, vararg type: DutyStatus): EventEntity?
    fun findEventsAfter(
        ownerData: EventFilter,
        sortOrder: SortOrder,
        after: Long,
        limit: Int,
        vararg types: DutyStatus
    ): List<EventEntity>

    /**
     * In EventLocalDataSourceImpl, owners other than a driver or a vehicle throw NotImplementedError. A
     * PageSize other than Limited removes the row limit.
     */
    fun findEventsBefore(
        ownerData: EventFilter,
        sortOrder: SortOrder,
        size: PageSize,
        before: Long,
        vararg types: DutyStatus
    ): List<EventEntity>

    fun deleteByTypeAndTime(driverId: Long, time: Long, type: DutyStatus)
    fun findLastEventWithinByDriverId(
        driverId: Long,
        limit: Int,
        vararg types: DutyStatus
    ): List<EventEntity>

    fun clearRangeByTypes(driverId: Long, range: LongRange, vararg types: DutyStatus)
    fun observe(driverId: Long, vararg types: DutyStatus): Flow<List<EventEntity>>
    fun findAllByTypesInRange(
        driverId: Long,
        range: LongRange,
        vararg types: DutyStatus
    ): List<EventEntity>

    /**
     * In the implementation, a null vehicleId selects the DAO query without a vehicle, and a
     * non-null one selects the overload that takes the vehicle id.
     */
    fun findLastEventBefore(
        driverId: Long,
        vehicleId: Long?,
        before: Long,
        vararg types: DutyStatus
    ): EventEntity?

    fun setIsSynced(id: Long, serverId: String, textLocation: String)
    fun update(id: Long, type: DutyStatus, coordinates: String, textLocation: String, notes: String)
    /**
     * The implementation passes a null odometer or null engine hours to the DAO unchanged.
     */
    fun updateOdometers(id: Long, odometer: Double?, engineHours: Double?)
}
