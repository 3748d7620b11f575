/*
 * Brings the driver's server history into local stores. reload and reloadDays first push unsent
 * events through EventRepository.sync and then fetch from HistoryDataSource on the IO dispatcher.
 * store walks the returned days. For each day, the stored events of the replaced types in its
 * home-terminal span are deleted and the converted server events are saved, and a non-empty
 * signature is restored. HOS is recalculated once at the end.
 */
package history

import app.event.EventRepository
import app.event.model.DutyEventHelper
import com.ut.eld.EldEventType
import com.ut.eld.api.Resource
import com.ut.eld.api.model.EldEvent
import com.ut.eld.api.model.EldHistoryResponse
import com.ut.eld.api.model.HistoryDay
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.Loggable
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.view.tab.signredesign.SignatureRepository
import com.ut.eld.view.tab.profile.view.ProfileRepository
import duty.DutyStatus
import event.EventEntity
import hos.HosCalculatorManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase

internal class HistoryRepositoryImpl(
    private val dataSource: HistoryDataSource,
    private val eventRepository: EventRepository,
    @Suppress("unused") private val profileRepository: ProfileRepository,
    private val sessionDataUseCase: SessionDataUseCase,
    private val hosCalculatorManager: HosCalculatorManager,
    private val timeUseCase: TimeNowUseCase,
    private val signatureRepository: SignatureRepository,
) : HistoryRepository, Loggable {

    override suspend fun reload(): Boolean = withContext(Dispatchers.IO) {
        // Local events are pushed before anything is fetched, so the downloaded copy already
        // includes them. If the push fails, nothing is fetched or replaced.
        if (!eventRepository.sync()) {
            logToFile("[HISTORY] not reloaded: local events not sent")
            return@withContext false
        }
        store(dataSource.fetchAll())
    }

    override suspend fun reloadDays(dateKeys: List<String>): Boolean = withContext(Dispatchers.IO) {
        // An empty list succeeds with no sync, no request and no HOS recalculation.
        if (dateKeys.isEmpty()) return@withContext true
        if (!eventRepository.sync()) {
            logToFile("[HISTORY] $dateKeys not reloaded: local events not sent")
            return@withContext false
        }
        store(dataSource.fetchDays(dateKeys, MODE_SUGGESTION))
    }

    private fun store(resource: Resource<EldHistoryResponse>): Boolean {
        logToFile("[HISTORY] ${resource.inspect()}")
        // A failed call returns false after logging and leaves local events untouched. A success
        // with no data or no day list stores zero days but still recalculates HOS and returns
        // true.
        if (!resource.isSuccessfull) return false
        val driverId = sessionDataUseCase.driverId()
        val days: List<HistoryDay> = resource.data?.historyDayList?.toList().orEmpty()
        days.forEach { day -> storeDay(driverId, day) }
        // Runs once after all days are written, at TimeNowUseCase's time, so the state reflects
        // the replaced events.
        hosCalculatorManager.recalculate(timeUseCase.now())
        logToFile("[HISTORY] stored ${days.size} days for driver $driverId")
        return true
    }

    /** The day's duty events replace what is stored for that home-terminal day; its certification is kept. */
    private fun storeDay(driverId: Long, day: HistoryDay) {
        val dateKey = day.date
        // A day without a key is skipped, since no range can be built for it.
        if (dateKey.isEmpty()) return
        val zone = DateTimeUtil.getHomeTerminalTimeZone()
        val start = DateTimeFormat.forPattern(DAY_PATTERN).withZone(zone).parseDateTime(dateKey)
            .withTimeAtStartOfDay()
        // Midnight in the home terminal zone to the next local midnight, in UTC millis, end
        // exclusive. On a daylight-saving change day, plusDays keeps the local time, so the span
        // is 23 or 25 hours.
        val range = start.withZone(DateTimeZone.UTC).millis until start.plusDays(1).withZone(DateTimeZone.UTC).millis
        // Only REPLACED_TYPES are removed, so other event kinds inside the range stay.
        eventRepository.deleteInRange(range, *REPLACED_TYPES)
        // Events that map to no status or have no positive time are dropped. save is skipped when
        // none remain.
        val entities = day.statuses.orEmpty().mapNotNull { toEntity(driverId, it) }
        if (entities.isNotEmpty()) eventRepository.save(*entities.toTypedArray())
        // A signature with an empty sign is ignored, leaving the locally stored one in place.
        day.signature?.takeIf { it.sign.isNotEmpty() }?.let {
            signatureRepository.restoreSignature(dateKey, Signature(it.sign, it.eldFormattedCoordinates))
        }
    }

    /**
     * Turns server sentinels into null: an empty id, a vehicle id of 0 or less, and a negative
     * odometer or negative engine hours.
     */
    private fun toEntity(driverId: Long, event: EldEvent): EventEntity? {
        val status = statusOf(event.type) ?: return null
        if (event.time <= 0) return null
        return EventEntity(
            serverEventId = event.id.ifEmpty { null },
            timestamp = event.time,
            type = status,
            vehicleId = event.vehicleId.takeIf { it > 0 },
            driverId = driverId,
            accumulatedVehicleMiles = event.odometer.takeIf { it >= 0 },
            elapsedEngineHours = event.engineHours.takeIf { it >= 0 },
            coordinates = event.coordinates,
            locationDescription = event.location,
            notes = event.notes,
            isSynced = true,
        )
    }

    private fun statusOf(type: EldEventType): DutyStatus? = when (type) {
        EldEventType.Driving -> DutyStatus.DutyDriving
        EldEventType.OnDuty -> DutyStatus.DutyOn
        EldEventType.OffDuty -> DutyStatus.DutyOff
        EldEventType.Sleeper -> DutyStatus.DutySleeper
        EldEventType.PersonalConveyance -> DutyStatus.DutyOffPersonalConveyance
        EldEventType.YardMoves -> DutyStatus.DutyOnYardMoves
        EldEventType.IntermediateLocation -> DutyStatus.IntermediateLocation
        EldEventType.EnginePowerOn -> DutyStatus.EnginePowerOn
        EldEventType.EnginePowerOff -> DutyStatus.EnginePowerOff
        EldEventType.AdverseDrivingConditions -> DutyStatus.AdverseDrivingConditions
        // Waiting and NA are not recorded events.
        else -> DutyStatus.values().firstOrNull { it.name == "Duty${type.name}" }
    }

    private companion object {
        const val DAY_PATTERN = "yyyy-MM-dd"
        const val MODE_SUGGESTION = "suggestion"
        /**
         * The duty status types from DutyEventHelper plus the four other kinds statusOf produces.
         * They are cleared before each day is saved, so reloading a day does not duplicate them.
         */
        val REPLACED_TYPES: Array<DutyStatus> = DutyEventHelper.dutyStatusTypes() + arrayOf(
            DutyStatus.IntermediateLocation,
            DutyStatus.EnginePowerOn,
            DutyStatus.EnginePowerOff,
            DutyStatus.AdverseDrivingConditions,
        )
    }
}
