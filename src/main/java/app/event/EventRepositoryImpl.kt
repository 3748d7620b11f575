/*
 * Serves duty events for the driver or vehicle in the current session from a local store. It maps
 * stored entities to domain events through EventMapper, and maps them back through the private
 * toEntity. Most queries read the driver or vehicle id from SessionDataUseCase at call time, so
 * results follow whoever is in session when the method runs. sync sends events not yet marked
 * synced to the remote sender and writes the server's reply back to the store; a volatile flag
 * makes a second overlapping call return false without sending. getDurationMillis and getTimeSpans
 * fold a list of events into a total duration or into driving intervals clipped to a range.
 */
package app.event

import app.event.EventOwner.DriverOwner
import app.event.EventOwner.VehicleOwner
import app.event.model.DutyEvent
import app.event.model.DutyEventHelper
import duty.DutyStatus
import event.EventEntity
import app.events.repository.EventFilter
import app.events.repository.EventLogSender
import app.events.repository.EventLocalDataSource as LocalEventRepository
import app.events.repository.PageSize
import app.events.repository.SortOrder
import app.md.MdEventCodeMapper
import com.ut.eld.NetworkStateObserver
import com.ut.eld.md.model.MdEventCode
import sessiondata.SessionDataUseCase
import com.ut.eld.view.Loggable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

internal class EventRepositoryImpl(
    networkStateObserver: NetworkStateObserver,
    sessionDataUseCase: SessionDataUseCase,
    localDataSource: LocalEventRepository,
    remoteDataSource: EventLogSender,
) : EventRepository, Loggable {

    /**
     * Set to true inside the synchronized check-and-set in sync and cleared on each of its normal
     * exits. It is volatile so that the unlocked writes of false are seen by other threads.
     */
    @Volatile private var syncing: Boolean = false
    private val networkObserver: NetworkStateObserver = networkStateObserver
    private val sessionData: SessionDataUseCase = sessionDataUseCase
    private val localDataSource: LocalEventRepository = localDataSource
    private val remoteDataSource: EventLogSender = remoteDataSource

    // Latest duty status event of the current driver, re-subscribed whenever the driver changes
    private val latestEvent: Flow<DutyEvent?> =
        sessionData.observeDriverId().flatMapLatest { id ->
            localDataSource.observeLastEventWithin(id, 1, * DutyEventHelper.dutyStatusTypes())
                .flatMapLatest { list ->
                    flow { emit(list.firstOrNull()?.let(EventMapper::toDomain)) }
                }
        }

    /**
     * Returns the same cold flow each time, so each collector runs its own chain. A driver change
     * cancels the old query, and an empty result emits null.
     */
    override fun observeLatest(): Flow<DutyEvent?> {
        return latestEvent
    }

    /**
     * True only when findByOwnerAndCode returns the code's start event.
     */
    override fun hasEvent(owner: EventOwner, code: MdEventCode): Boolean {
        return findByOwnerAndCode(owner, code) != null
    }

    /**
     * Falls back to DutyStatus.Undefined when the session driver has no event of the given types.
     */
    override fun pickType(vararg types: DutyStatus): DutyStatus {
        return localDataSource.findLastEventType(sessionData.driverId(), *types) ?: DutyStatus.Undefined
    }

    /**
     * Always scoped to the driver and to all duty status types; limit is passed on to findByOwner
     * unchanged.
     */
    override fun getRecent(limit: Int): List<DutyEvent> {
        return findByOwner(
            DriverOwner,
            limit,
            * DutyEventHelper.dutyStatusTypes()
        )
    }

    override fun getPageFrom(from: Long, limit: Int, vararg types: DutyStatus): List<DutyEvent> {
        val result = localDataSource.findAllByTypesStartingFrom(sessionData.driverId(), from, limit, *types)
        return result.map { EventMapper.toDomain(it) }
    }

    override fun queryPage(
        owner: EventOwner,
        sortOrder: SortOrder,
        size: PageSize,
        before: DateTime,
        vararg types: DutyStatus
    ): List<DutyEvent> {
        // ownerToSelector pairs the owner with the matching session id, and the cutoff is passed
        // as epoch millis.
        val result =
            localDataSource.findEventsBefore(
                ownerToSelector(owner),
                sortOrder,
                size,
                before.millis,
                *types
            )
        return result.map { EventMapper.toDomain(it) }
    }

    override fun findAfter(
        owner: EventOwner,
        sortOrder: SortOrder,
        after: DateTime,
        limit: Int,
        vararg types: DutyStatus
    ): List<DutyEvent> {
        val result = localDataSource.findEventsAfter(
            ownerToSelector(owner),
            sortOrder,
            after.millis,
            limit,
            *types
        )
        return result.map { EventMapper.toDomain(it) }
    }

    override fun getAllInRange(
        range: LongRange,
        vararg types: DutyStatus,
    ): List<DutyEvent> {
        val result =
            localDataSource.findAllByTypesInRange(sessionData.driverId(), range, *types)
        return result.map { EventMapper.toDomain(it) }
    }

    override fun getAllOfTypes(vararg types: DutyStatus): List<DutyEvent> {
        val result = localDataSource.findAllByDriverId(sessionData.driverId(), *types)
        return result.map { EventMapper.toDomain(it) }
    }

    override fun listInRange(
        dateRange: LongRange,
        vararg types: DutyStatus,
    ): List<DutyEvent> {
        // When no types are passed, the full duty status type list is used. baseTypes is always
        // passed as the other list.
        return localDataSource
            .findAllByDriverIdInRange(sessionData.driverId(), dateRange, DutyEventHelper.baseTypes(), types.ifEmpty { DutyEventHelper.dutyStatusTypes() }.toList())
            .map { EventMapper.toDomain(it) }
    }

    /**
     * A driver owner maps to the session driver id and a vehicle owner to the session vehicle id.
     */
    private fun ownerToSelector(owner: EventOwner): EventFilter =
        EventFilter(
            owner,
            when (owner) {
                is DriverOwner -> sessionData.driverId()
                is VehicleOwner -> sessionData.vehicleId()
                else -> -1L
            }
        )

    override fun findFirstWithOdometerInRange(
        range: LongRange,
        vararg type: DutyStatus,
    ): DutyEvent? {
        return localDataSource
            .findFirstWithOdometerInRange(sessionData.driverId(), range, *type)
            ?.let { EventMapper.toDomain(it) }
    }

    override fun deleteByTypeAndTime(time: Long, type: DutyStatus) {
        localDataSource.deleteByTypeAndTime(sessionData.driverId(), time, type)
    }

    /**
     * Clears every stored event of the current session driver, not only one range.
     */
    override suspend fun deleteAll() {
        localDataSource.clearByDriverId(sessionData.driverId())
    }

    override fun findLatestBefore(owner: EventOwner, before: Long, vararg types: DutyStatus): DutyEvent? {
        // A vehicle id is passed only for a VehicleOwner; for other owners it is null and the
        // driver id is used alone.
        val vehicleId = if (owner is VehicleOwner) sessionData.vehicleId() else null
        return localDataSource
            .findLastEventBefore(sessionData.driverId(), vehicleId, before, *types)
            ?.let { EventMapper.toDomain(it) }
    }

    override fun deleteInRange(
        range: LongRange,
        vararg types: DutyStatus,
    ) {
        localDataSource.clearRangeByTypes(sessionData.driverId(), range, *types)
    }

    override suspend fun sync(): Boolean {
        // When offline, returns false right away and leaves the syncing flag untouched.
        if (networkObserver.isNetworkUnavailable()) {
            return false
        }
        // Reading the old value and setting it to true happen under one lock. Of two concurrent
        // callers only one sees false and goes on; the other logs and falls through to return
        // false.
        if (synchronized(this) { syncing.also { syncing = true } }) {
            logToFile("Already syncing events")
        } else {
            // Get events that are not synced yet
            val unsynced =
                localDataSource.findAllNotSynced(
                    sessionData.driverId()
                )
            // Having nothing to send counts as success, and the flag is cleared before returning.
            if (unsynced.isEmpty()) {
                syncing = false
                return true
            }

            // logging
            unsynced.forEach {
                log("[EVENT_SYNC]: ${it.status} -> ${DateTime(it.time, DateTimeZone.UTC)}")
            }

            // Send the unsynced events to the remote data source
            syncing = true
            val data = unsynced.map { EventMapper.toNetwork(it) }
            val response = remoteDataSource.sendEventLogs(data)
            // A failed response or a missing body marks nothing and returns false, so no event
            // changes its synced state.
            if (!response.isSuccessfull() || response.data == null) {
                syncing = false
                return false
            }

            // Each item the server returns is marked synced by its id, storing the server's
            // uniqueId and textLocation with it.
            response.data?.statusItems?.forEach {
                localDataSource.setIsSynced(it.id, it.uniqueId, it.textLocation)
            }
            localDataSource.clearSyncedUnidentified()

            syncing = false
            // True only when the server acknowledged as many items as were sent. For example, if 5
            // are sent and 4 come back, those 4 are marked and the call still returns false.
            return response.data?.statusItems?.size == unsynced.size
        }
        return false
    }

    /**
     * Adds up the time between each start event of the code and the end event after it, for the
     * driver or the vehicle, clipped to the range.
     */
    override fun getDurationMillis(owner: EventOwner, range: LongRange, code: MdEventCode): Long {
        val statuses =
            MdEventCodeMapper.startType(code).let { listOf(it, MdEventCodeMapper.endType(code)) }

        val events =
            when (owner) {
                is DriverOwner -> {
                    localDataSource.findAllByDriverIdInRange(sessionData.driverId(), range, statuses, statuses)
                }
                else -> {
                    localDataSource.findAllByVehicleIdInRange(sessionData.vehicleId(), range, statuses, statuses)
                }
            }


        var startDateMillis: Long? = null
        var endDateMillis: Long? = null
        var totalTime: Long = 0
        // The loop treats the list as ordered by time and does not sort it. A second start before
        // any end replaces the earlier one. An end with no open start adds nothing.
        events.forEach {
            if (it.status == MdEventCodeMapper.startType(code)) {
                startDateMillis = if (it.time < range.first) range.first else it.time
                endDateMillis = null
            } else if (it.status == MdEventCodeMapper.endType(code)) {
                endDateMillis = if (it.time > range.last) range.last else it.time
                if (startDateMillis != null && endDateMillis != null) {
                    totalTime += (endDateMillis!! - startDateMillis!!)
                    startDateMillis = null
                    endDateMillis = null
                }
            }
        }
        // A start still open at the end of the list counts up to range.last. With range 1000..5000
        // and events start@500, end@2000, start@3000, the first pair adds 2000-1000, the open
        // start adds 5000-3000, and the total is 3000.
        if (startDateMillis != null && endDateMillis == null) {
            totalTime += (range.last - startDateMillis!!)
        }
        return totalTime
    }

    /** How many times the code was logged (its start event) in the range by the owner. */
    override fun countInRange(owner: EventOwner, range: LongRange, code: MdEventCode): Long {
        // Only start events are counted. Drivers are queried by type and vehicles through the
        // vehicle range query with an empty first list.
        val start = MdEventCodeMapper.startType(code)
        return when (owner) {
            is DriverOwner -> localDataSource.findAllByTypesInRange(sessionData.driverId(), range, start)
            is VehicleOwner -> localDataSource.findAllByVehicleIdInRange(sessionData.vehicleId(), range, emptyList(), listOf(start))
        }.size.toLong()
    }

    override fun findByOwner(owner: EventOwner, limit: Int, vararg types: DutyStatus): List<DutyEvent> {
        return when (owner) {
            is DriverOwner -> {
                localDataSource
                    .findLastEventWithinByDriverId(sessionData.driverId(), limit, *types)
                    .map { EventMapper.toDomain(it) }
            }
            is VehicleOwner -> {
                localDataSource
                    .findLastEventWithinByVehicleId(sessionData.vehicleId(), limit, *types)
                    .map { EventMapper.toDomain(it) }
            }
        }
    }

    override fun findByOwnerAndCode(owner: EventOwner, code: MdEventCode): DutyEvent? {
        val statusAdd = MdEventCodeMapper.startType(code)
        val statusRemove = MdEventCodeMapper.endType(code)
        // Looks at up to two events of the start or end type. If the first returned is an end
        // event, the result is null even when the second is a start.
        return findByOwner(owner, 2, statusAdd, statusRemove)
            .firstOrNull()
            ?.takeIf { it.status == statusAdd } // Search for events with code either add, or removal in last 2 events, but check it was the 'add' code
    }

    override fun findById(id: Long): DutyEvent? {
        return localDataSource.findById(id)?.let { EventMapper.toDomain(it) }
    }

    /**
     * The types argument does not shape the query. The type list is fixed to all duty status types
     * plus AdverseDrivingConditions.
     */
    override fun observeByDateRange(dateRange: LongRange, vararg types: DutyStatus): Flow<List<DutyEvent>> {
        return localDataSource.observeByDriverIdInRange(
            sessionData.driverId(),
            dateRange,
            DutyEventHelper.baseTypes(),
            arrayListOf(* DutyEventHelper.dutyStatusTypes(), DutyStatus.AdverseDrivingConditions)
        ).map { items -> items.map { EventMapper.toDomain(it) } }
    }

    /**
     * The ids returned by insertEvents are discarded here; insertAll returns them.
     */
    override fun save(vararg events: EventEntity) {
        localDataSource.insertEvents(* events)
    }

    override fun deleteById(id: Long) {
        return localDataSource.deleteById(id)
    }

    override fun update(
        id: Long,
        type: DutyStatus,
        coordinates: String,
        textLocation: String,
        notes: String
    ) {
        return localDataSource.update(
            id,
            type,
            coordinates,
            textLocation,
            notes
        )
    }

    override fun updateOdometers(id: Long, odometer: Double?, engineHours: Double?) {
        localDataSource.updateOdometers(id, odometer, engineHours)
    }

    /**
     * Returns the ids from insertEvents, one per event passed in.
     */
    override fun insertAll(vararg events: DutyEvent): Array<Long> {
        return events
            .map { it.toEntity() }
            .toTypedArray()
            .let { localDataSource.insertEvents(* it) }
    }

    /**
     * The arguments are positional, so they must follow EventEntity's parameter order. Swapping
     * two fields of the same type would still compile.
     */
    private fun DutyEvent.toEntity(): EventEntity {
        return EventEntity(
            id,
            uniqueId,
            time.millis,
            status,
            previousStatus,
            vehicleId,
            driverId,
            odometer,
            engineHours,
            category,
            coordinates,
            textLocation,
            distance,
            notes,
            comment,
            isSynced,
            origin,
        )
    }

    override fun findLastInSpan(rangeStart: Long, rangeEnd: Long, vararg types: DutyStatus): DutyEvent? {
        return localDataSource
            .getLastEventBetweenForTypes(sessionData.driverId(), rangeStart, rangeEnd, *types)
            ?.let { EventMapper.toDomain(it) }
    }

    /**
     * Builds the driving intervals in the range. Each event lasts until the next event's time, and
     * the last one lasts until rangeEnd. Consecutive driving events merge into one interval. With
     * range 0..100 and events D@10, D@30, Off@50, D@70, the result is (10,50) and (70,100).
     */
    override fun getTimeSpans(rangeStart: Long, rangeEnd: Long): List<Pair<DateTime, DateTime>> {
        val spans = mutableListOf<Pair<DateTime, DateTime>>()
        var drivingBefore = false
        // queryByTypes selects events by the session vehicle id, not the driver id.
        val allLogs: List<DutyEvent> =
            queryByTypes(
                rangeStart.rangeTo(rangeEnd),
                * DutyEventHelper.dutyStatusTypes()
            )

        // Add all periods of driving
        allLogs.forEachIndexed { i, it ->
            val startDate =
                if (it.time.millis < rangeStart) {
                    // An event that starts before the range is clipped to rangeStart, so a drive
                    // that began earlier counts from the range start.
                    DateTime(rangeStart, DateTimeZone.UTC)
                } else {
                    it.time
                }

            val endDate = allLogs.getOrNull(i + 1)?.time ?: DateTime(rangeEnd, DateTimeZone.UTC)

            if (endDate.millis > rangeStart) {
                if (DutyEventHelper.isDriving(it.status)) {
                    // If the previous event was driving, the last interval is removed and re-added
                    // with its end moved to this event's end. If there is no interval yet, because
                    // the earlier drive ended before the range, a new pair is used instead.
                    val toAdd =
                        if (drivingBefore) {
                            spans
                                .lastOrNull()
                                ?.let {
                                    spans.remove(it)
                                    it.copy(second = endDate)
                                }
                        } else {
                            null
                        } ?: Pair(startDate, endDate)

                    spans.add(
                        toAdd
                    )
                }
            }

            // Updated for every event, including those skipped by the range check, so merging
            // always depends on the event just before.
            drivingBefore = DutyEventHelper.isDriving(it.status)
        }
        return spans
    }

    override fun findLatest(): DutyEvent? {
        // The current driver's newest duty status event (the drive midnight splits, the login
        // event), or null if there is none.
        return getRecent(1).firstOrNull()
    }

    /**
     * Filters by the session vehicle id with baseTypes and the given types, and maps each result
     * to a domain event.
     */
    private fun queryByTypes(
        timeRange: LongRange,
        vararg types: DutyStatus
    ): List<DutyEvent> {
        return localDataSource
            .findAllByVehicleIdInRange(sessionData.vehicleId(), timeRange, DutyEventHelper.baseTypes(), types.toList())
            .map { EventMapper.toDomain(it) }
    }
}
