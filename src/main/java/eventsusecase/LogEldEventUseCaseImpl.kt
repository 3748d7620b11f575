/*
 * logEvent runs a fixed sequence: check the session, reject a repeated duty status, resolve the
 * location, build and insert the event, then re-open the day's signatures for a duty status, and
 * sync for a duty status or a logoff. Failures before the insert return LogEldEventError. Failures
 * after it are only logged, and the result is still success.
 */
package eventsusecase

import app.event.EventRepository
import app.event.model.DutyEvent
import app.event.model.DutyEventHelper
import com.ut.eld.GetLocationUseCase
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.getLocationOrNull
import com.ut.eld.view.Loggable
import com.ut.eld.view.settings.DebugSettingsUseCase
import com.ut.eld.view.start.time.VerifyTimeUseCase
import com.ut.eld.view.tab.profile.odometers.OdometersRepository
import com.ut.eld.view.tab.profile.odometers.SaveMidnightOdometerUseCase
import com.ut.eld.view.tab.profile.odometers.SaveOdometerUseCase
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.tab.signredesign.SignatureRepository
import duty.DutyStatus
import eventsusecase.LogEldEventUseCase.LogEldEventResult
import hos.HosCalculatorManager
import intermediate.IntermediateLocationUseCase
import malfunction.EldDataUseCase
import malfunction.PowerDataDiagnosticsUseCase
import malfunction.TimeRecordStateProvider
import org.joda.time.DateTime
import sessiondata.SessionDataUseCase
import specialdriving.SpecialDrivingUseCase
import time.TimeNowUseCase
import timesource.EldTimeSource

/**
 * Stores each event for the current driver and vehicle with the adapter's last odometer and
 * engine hours; the events repository sends it to the server on its next sync, a duty status and
 * the logoff's event at once.
 */
class LogEldEventUseCaseImpl(
    private val eldEventsRepository: EventRepository,
    private val timeUseCase: TimeNowUseCase,
    private val sessionDataUseCase: SessionDataUseCase,
    private val eldDataUseCase: EldDataUseCase,
    private val getLocationUseCase: GetLocationUseCase,
    private val saveMidnightOdometerUseCase: SaveMidnightOdometerUseCase,
    private val intermediateLocationUseCase: IntermediateLocationUseCase,
    private val saveOdometerUseCase: SaveOdometerUseCase,
    private val odometersRepository: OdometersRepository,
    private val signatureRepository: SignatureRepository,
    private val specialDrivingUseCase: SpecialDrivingUseCase,
    private val timeRecordStateProvider: TimeRecordStateProvider,
    private val eldTimeSource: EldTimeSource,
    private val powerDataDiagnosticsUseCase: PowerDataDiagnosticsUseCase,
    private val debugSettingsUseCase: DebugSettingsUseCase,
    private val eldEventsStatusProvider: EldEventsStatusProvider,
    private val hosCalculatorManager: HosCalculatorManager,
    private val verifyTimeUseCase: VerifyTimeUseCase,
) : LogEldEventUseCase, Loggable {

    override suspend fun logEvent(
        status: DutyStatus,
        time: DateTime,
        location: ELDLocation?,
        speed: Double,
        distance: Double,
        notes: String,
        showOnSummary: Boolean,
    ): LogEldEventResult {
        // Checked first, so without a session nothing happens, not even a location request.
        if (!sessionDataUseCase.hasSession()) {
            return LogEldEventResult.LogEldEventError("no session")
        }
        val isDutyStatus = status in DutyEventHelper.dutyStatusTypes()
        // For example, if the current status is DutyOff and DutyOff arrives with showOnSummary
        // false, the call returns an error and stores nothing; with showOnSummary true it is
        // stored. Events that are no duty status never stop here.
        if (isDutyStatus && !showOnSummary && eldEventsStatusProvider.currentStatus() == status) {
            log("logEvent: $status is already the current status")
            return LogEldEventResult.LogEldEventError("$status is already the current status")
        }
        // A location fetch that throws is logged, and the event is stored with empty coordinates
        // and an empty description.
        val place = location ?: runCatching { getLocationUseCase.getLocationResult(true).getLocationOrNull() }
            .onFailure { logToFile("logEvent: no location, $it") }
            .getOrNull()
        // The caller's notes win. Without them, only personal conveyance and yard moves take the
        // special-driving notes.
        val remarks = notes.ifEmpty {
            if (status == DutyStatus.DutyOffPersonalConveyance || status == DutyStatus.DutyOnYardMoves) {
                specialDrivingUseCase.notes()
            } else {
                ""
            }
        }
        // The stored time is whatever eldTimeSource.eventTime makes of time. Odometer and engine
        // hours are read from eldDataUseCase at this moment.
        val event = DutyEvent(
            dateTime = eldTimeSource.eventTime(time),
            status = status,
            driverId = sessionDataUseCase.driverId(),
            vehicleId = sessionDataUseCase.vehicleId(),
            odometer = eldDataUseCase.odometer(),
            engineHours = eldDataUseCase.engineHours(),
            coordinates = place?.eldFormattedCoordinates.orEmpty(),
            locationDescription = place?.geoCodedName.orEmpty(),
            notes = remarks,
        )
        // An insert that throws, or that returns no id, ends as "not stored".
        val id = runCatching { eldEventsRepository.insertAll(event).firstOrNull() }
            .onFailure { logToFile("logEvent: $status not stored, $it") }
            .getOrNull()
            ?: return LogEldEventResult.LogEldEventError("not stored")
        logToFile("logEvent: $status at ${event.time}, speed $speed, distance $distance -> id $id")
        // A duty status changes its day's log, which is to be certified again.
        if (isDutyStatus) {
            // The day key is the event's date in the home terminal zone, as yyyy-MM-dd. So 01:00
            // UTC still falls on the previous day for a terminal several hours behind UTC.
            signatureRepository.invalidateSignatures(event.time.withZone(DateTimeUtil.getHomeTerminalTimeZone()).toString("yyyy-MM-dd"))
        }
        if (isDutyStatus || status == DutyStatus.SessionLogoff) {
            // A failed sync is only logged: the event stays stored and the result is still
            // success.
            runCatching { eldEventsRepository.sync() }.onFailure { logToFile("logEvent: $status not sent, $it") }
        }
        return LogEldEventResult.LogEldEventSuccess(id)
    }
}
