/*
 * Implements EventLocalDataSource as a thin layer over the injected EldEventsDao, which is its
 * only state. Most methods forward their arguments directly: they split a LongRange into its first
 * and last values, re-spread the vararg types and rename parameters to match the DAO. Branching
 * happens only where a DAO query has to be chosen. The paging methods switch on the owner type and
 * page size, and findLastEventBefore switches on whether a vehicle id is present.
 */
package app.events.repository

import app.event.EventOwner
import com.ut.eld.view.chat.core.room.EldEventsDao
import duty.DutyStatus
import event.EventEntity
import kotlinx.coroutines.flow.Flow
import identification.DriverIdentification
import kotlin.ranges.LongRange

class EventLocalDataSourceImpl(
    private val eventsDao: EldEventsDao,
) : EventLocalDataSource {
    /**
     * Spreads the vararg into the DAO's vararg and returns its Array<Long> result unchanged.
     */
    override fun insertEvents(vararg events: EventEntity): Array<Long> =
        eventsDao.insert(*events)

    override fun deleteById(id: Long) {
        // Deletion goes through deleteByIdAndNeedSync with value fixed at 1, so callers cannot
        // pass any other value.
        eventsDao.deleteByIdAndNeedSync(id, value = 1)
    }

    override fun findAllByDriverIdInRange(
        driverId: Long,
        dateRange: LongRange,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>
    ): List<EventEntity> {
        // The LongRange is split into first and last, both inclusive ends, so 1000L..2000L passes
        // 1000 and 2000. An empty range such as 5L..1L still passes 5 and 1 exactly as given.
        return eventsDao.findAllByDriverId(
            driverId,
            dateRange.first,
            dateRange.last,
            typesBeforeRangeStart,
            typesBetweenRange,
        )
    }

    override fun clearByDriverId(driverId: Long) {
        eventsDao.clearByDriverId(driverId)
    }

    override fun clearSyncedUnidentified() {
        eventsDao.clearSyncedUnidentified()
    }

    /**
     * The DriverIdentification argument is fixed to AssumedFromUnidentifiedDriver here, so every
     * caller gets the DAO query with that value.
     */
    override fun findAllNotSynced(driverId: Long): List<EventEntity> = eventsDao.findAllNotSynced(
        driverId = driverId,
        driverIdentification = DriverIdentification.AssumedFromUnidentifiedDriver
    )

    override fun findLastEventType(driverId: Long, vararg types: DutyStatus): DutyStatus? {
        // Forwards to the DAO's findLastEventTypeWithin and returns its nullable result as is.
        return eventsDao.findLastEventTypeWithin(driverId, *types)
    }

    override fun findAllByVehicleIdInRange(
        vehicleId: Long,
        dateRange: LongRange,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>
    ): List<EventEntity> {
        // Splits the range the same way as the driver variant: dateRange.first and dateRange.last
        // go to the DAO unchanged.
        return eventsDao.findAllByVehicleId(
            vehicleId,
            dateRange.first,
            dateRange.last,
            typesBeforeRangeStart,
            typesBetweenRange,
        )
    }

    override fun findAllByDriverId(driverId: Long, vararg types: DutyStatus): List<EventEntity> {
        return eventsDao.findAllByDriverId(driverId, *types)
    }

    /**
     * The interface's from parameter becomes the DAO's start argument.
     */
    override fun findAllByTypesStartingFrom(
        driverId: Long,
        from: Long,
        limit: Int,
        vararg types: DutyStatus,
    ): List<EventEntity> = eventsDao.findAllByTypesStartingFrom(
        driverId = driverId,
        start = from,
        limit = limit,
        types = types,
    )

    override fun findById(id: Long): EventEntity? = eventsDao.findById(id)

    override fun observeLastEventWithin(
        driverId: Long,
        limit: Int,
        vararg types: DutyStatus
    ): Flow<List<EventEntity>> = eventsDao.observeLastEventWithin(driverId, limit, *types)

    override fun getLastEventBetweenForTypes(
        driverId: Long,
        rangeStart: Long,
        rangeEnd: Long,
        vararg types: DutyStatus,
    ): EventEntity? = eventsDao.getLastEventBetweenForTypes(
        driverId = driverId,
        rangeStart = rangeStart,
        rangeEnd = rangeEnd,
        types = types,
    )

    override fun findLastEventWithinByVehicleId(
        vehicleId: Long,
        limit: Int,
        vararg types: DutyStatus
    ): List<EventEntity> {
        return eventsDao.findLastEventWithinByVehicleId(vehicleId, limit, *types)
    }

    override fun observeByDriverIdInRange(
        driverId: Long,
        dateRange: LongRange,
        typesBeforeRangeStart: List<DutyStatus>,
        typesBetweenRange: List<DutyStatus>
    ): Flow<List<EventEntity>> {
        // Returns the DAO's Flow for this driver and range, with the two type lists passed in the
        // same order as in the non-observing query.
        return eventsDao.observe(
            driverId,
            dateRange.first,
            dateRange.last,
            typesBeforeRangeStart,
            typesBetweenRange,
        )
    }

    override fun findFirstWithOdometerInRange(
        driverId: Long,
        range: LongRange,
        vararg type: DutyStatus
    ): EventEntity? {
        // Spreads the type vararg and splits the range into its inclusive first and last values.
        return eventsDao.getFirstEventWithNonZeroOdometerBetween(driverId, range.first, range.last, *type)
    }

    /**
     * Picks the DAO query by owner type. Vehicle and driver owners pass ownerData.id, and any
     * other owner uses the query that takes no owner id, so the filter's id is ignored there.
     * isAsc is true only for SortOrder.Asc.
     */
    override fun findEventsAfter(
        ownerData: EventFilter,
        sortOrder: SortOrder,
        after: Long,
        limit: Int,
        vararg types: DutyStatus,
    ) = when (ownerData.owner) {
        is EventOwner.VehicleOwner -> eventsDao.findEventsAfterForVehicleByTypes(
            vehicleId = ownerData.id,
            from = after,
            isAsc = sortOrder == SortOrder.Asc,
            limit = limit,
            types = types,
        )

        is EventOwner.DriverOwner -> eventsDao.findEventsAfterForDriverByTypes(
            driverId = ownerData.id,
            from = after,
            isAsc = sortOrder == SortOrder.Asc,
            limit = limit,
            types = types,
        )

        else -> eventsDao.findAllEventsAfterByTypes(
            from = after,
            isAsc = sortOrder == SortOrder.Asc,
            limit = limit,
            types = types,
        )
    }

    /**
     * The row limit comes from the page size: PageSize.Limited supplies its value, so a Limited
     * value of 50 passes 50, and any other size passes Int.MAX_VALUE. The owner check runs before
     * any DAO call.
     */
    override fun findEventsBefore(
        ownerData: EventFilter,
        sortOrder: SortOrder,
        size: PageSize,
        before: Long,
        vararg types: DutyStatus,
    ) = when (ownerData.owner) {
        is EventOwner.DriverOwner -> eventsDao.findEventsBeforeForDriverByTypes(
            driverId = ownerData.id,
            from = before,
            isDesc = sortOrder == SortOrder.Asc,
            limit = when (size) {
                is PageSize.Limited -> size.value
                else -> Int.MAX_VALUE
            },
            types = types
        )
        is EventOwner.VehicleOwner -> eventsDao.findEventsBeforeForVehicleByTypes(
            vehicleId = ownerData.id,
            from = before,
            isDesc = sortOrder == SortOrder.Asc,
            limit = when (size) {
                is PageSize.Limited -> size.value
                else -> Int.MAX_VALUE
            },
            types = types
        )
        else -> throw NotImplementedError("The fun findEventsBeforeForTypes is not implementing query for ${ownerData.owner}")
    }

    override fun deleteByTypeAndTime(driverId: Long, time: Long, type: DutyStatus) {
        // Named arguments match the interface's parameters to the DAO's, so the differing order of
        // time and type has no effect.
        eventsDao.deleteByTypeAndTime(
            driverId = driverId,
            type = type,
            time = time,
        )
    }

    override fun findLastEventWithinByDriverId(
        driverId: Long,
        limit: Int,
        vararg types: DutyStatus
    ): List<EventEntity> {
        return eventsDao.findLastEventWithinByDriverId(driverId, limit, *types)
    }

    override fun clearRangeByTypes(
        driverId: Long,
        range: LongRange,
        vararg types: DutyStatus
    ) {
        // Forwards range.first and range.last as inclusive bounds, together with the spread types,
        // to the DAO's clearRangeByTypes.
        eventsDao.clearRangeByTypes(
            driverId,
            range.first,
            range.last,
            *types,
        )
    }

    override fun observe(driverId: Long, vararg types: DutyStatus): Flow<List<EventEntity>> {
        return eventsDao.observe(driverId, *types)
    }

    /**
     * The range's first and last values become the DAO's from and to.
     */
    override fun findAllByTypesInRange(
        driverId: Long,
        range: LongRange,
        vararg types: DutyStatus
    ): List<EventEntity> = eventsDao.findAllByTypesInRange(
        driverId = driverId,
        from = range.first,
        to = range.last,
        types = types,
    )

    /**
     * A null vehicleId calls the overload without a vehicle id, and any non-null id, including 0,
     * calls the overload that takes it.
     */
    override fun findLastEventBefore(
        driverId: Long,
        vehicleId: Long?,
        before: Long,
        vararg types: DutyStatus
    ): EventEntity? = if (vehicleId == null) eventsDao.findLastEventBeforeForTypes(
        driverId = driverId,
        from = before,
        types = types
    ) else eventsDao.findLastEventBeforeForTypes(
        driverId = driverId,
        vehicleId = vehicleId,
        from = before,
        types = types
    )

    /**
     * serverId is passed as the DAO's serverEventId.
     */
    override fun setIsSynced(id: Long, serverId: String, textLocation: String) {
        eventsDao.setIsSynced(
            id = id,
            serverEventId = serverId,
            textLocation = textLocation,
        )
    }

    /**
     * textLocation is passed as textLocationAddress, and the other values go through under the
     * same names.
     */
    override fun update(
        id: Long,
        type: DutyStatus,
        coordinates: String,
        textLocation: String,
        notes: String,
    ) {
        eventsDao.update(
            id = id,
            type = type,
            coordinates = coordinates,
            textLocationAddress = textLocation,
            notes = notes,
        )
    }

    /**
     * odometer and engineHours go to odometerInfo and engineInfo, with null values included.
     */
    override fun updateOdometers(id: Long, odometer: Double?, engineHours: Double?) {
        eventsDao.updateOdometers(
            id = id,
            odometerInfo = odometer,
            engineInfo = engineHours,
        )
    }
}
