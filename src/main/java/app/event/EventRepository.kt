package app.event

import app.event.model.DutyEvent
import app.events.repository.PageSize
import app.events.repository.SortOrder
import com.ut.eld.md.model.MdEventCode
import duty.DutyStatus
import event.EventEntity
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime

/**
 * Storage contract for duty events. Writes take EventEntity, reads return the DutyEvent domain
 * model, and a nullable result means no event matched.
 */
interface EventRepository {
    fun save(vararg events: EventEntity)
    fun deleteById(id: Long)
    /**
     * observeByDateRange emits whole lists; observeLatest emits the current driver's latest duty
     * status event (null when none) whenever it changes.
     */
    fun observeByDateRange(dateRange: LongRange, vararg types: DutyStatus): Flow<List<DutyEvent>>
    fun findLastInSpan(rangeStart: Long, rangeEnd: Long, vararg types: DutyStatus): DutyEvent?
    fun getTimeSpans(rangeStart: Long, rangeEnd: Long): List<Pair<DateTime, DateTime>>
    fun findLatest(): DutyEvent?
    fun findById(id: Long): DutyEvent?

    fun insertAll(vararg events: DutyEvent): Array<Long>
    fun findByOwner(owner: EventOwner, limit: Int, vararg types: DutyStatus): List<DutyEvent>
    fun findByOwnerAndCode(owner: EventOwner, code: MdEventCode): DutyEvent?
    fun findLatestBefore(owner: EventOwner, before: Long, vararg types: DutyStatus): DutyEvent?
    fun getRecent(limit: Int): List<DutyEvent>
    fun getPageFrom(from: Long, limit: Int, vararg types: DutyStatus): List<DutyEvent>
    fun queryPage(owner: EventOwner, sortOrder: SortOrder, size: PageSize, before: DateTime, vararg types: DutyStatus): List<DutyEvent>
    fun observeLatest(): Flow<DutyEvent?>
    fun getAllOfTypes(vararg types: DutyStatus): List<DutyEvent>
    fun deleteByTypeAndTime(time: Long, type: DutyStatus)

    /**
     * deleteAll and sync are the only suspending members, so only these two must be called from a
     * coroutine.
     */
    suspend fun deleteAll()
    /** True while the code's last start event has not been followed by its end event. */
    fun hasEvent(owner: EventOwner, code: MdEventCode): Boolean
    fun listInRange(dateRange: LongRange, vararg types: DutyStatus): List<DutyEvent>
    suspend fun sync(): Boolean

    /** How many times the code was logged (its start event) in the range. */
    fun countInRange(owner: EventOwner, range: LongRange, code: MdEventCode): Long
    /** Total time the code was active within the range (start to end event, clamped to it). */
    fun getDurationMillis(owner: EventOwner, range: LongRange, code: MdEventCode): Long

    fun findAfter(
        owner: EventOwner,
        sortOrder: SortOrder,
        after: DateTime,
        limit: Int,
        vararg types: DutyStatus
    ): List<DutyEvent>
    fun update(id: Long, type: DutyStatus, coordinates: String, textLocation: String, notes: String)
    /**
     * Either reading may be passed as null.
     */
    fun updateOdometers(id: Long, odometer: Double?, engineHours: Double?)
    fun findFirstWithOdometerInRange(range: LongRange, vararg type: DutyStatus): DutyEvent?
    fun getAllInRange(range: LongRange, vararg types: DutyStatus): List<DutyEvent>
    fun deleteInRange(range: LongRange, vararg types: DutyStatus)
    fun pickType(vararg types: DutyStatus): DutyStatus
}
