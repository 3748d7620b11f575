package malfunction

import app.event.EventOwner
import app.event.EventRepository
import app.md.MdEventCodeMapper
import com.ut.eld.GetLocationUseCase
import com.ut.eld.md.model.MdEventCode
import com.ut.eld.view.Loggable
import event.EventEntity
import eventsusecase.EldEventsStatusProvider
import org.joda.time.DateTime
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase

/**
 * The record sink of malfunctions and data diagnostics: writes a "logged" event into the event
 * store when a condition starts and a "cleared" event when it ends. A code is active while its
 * latest event is the logged one, so repeated calls with an unchanged condition record nothing.
 */
class RecordLogger(
    private val eldEventsRepository: EventRepository,
    private val timeUseCase: TimeNowUseCase,
    private val eldDataUseCase: EldDataUseCase,
    private val sessionDataUseCase: SessionDataUseCase,
    private val getLocationUseCase: GetLocationUseCase,
    private val eldEventsStatusProvider: EldEventsStatusProvider,
) : Loggable {

    /** Records the code as logged unless it is already active. Returns true when it recorded. */
    @Synchronized
    fun log(code: MdEventCode, time: DateTime = timeUseCase.now()): Boolean {
        if (isActive(code)) return false
        save(MdEventCodeMapper.startType(code), time)
        logToFile("[MD] logged $code (${code.code}) at $time")
        return true
    }

    /** Records the code as cleared if it is active. Returns true when it recorded. */
    @Synchronized
    fun clear(code: MdEventCode, time: DateTime = timeUseCase.now()): Boolean {
        if (!isActive(code)) return false
        save(MdEventCodeMapper.endType(code), time)
        logToFile("[MD] cleared $code (${code.code}) at $time")
        return true
    }

    /** Logs the code while [conditionHolds], clears it once the condition has ended. */
    fun update(code: MdEventCode, conditionHolds: Boolean, time: DateTime = timeUseCase.now()): Boolean =
        if (conditionHolds) log(code, time) else clear(code, time)

    // With no vehicle selected the code was saved without one, so it is looked up by driver.
    fun isActive(code: MdEventCode): Boolean = eldEventsRepository.hasEvent(
        if (sessionDataUseCase.vehicleId() > 0L) ownerOf(code) else EventOwner.DriverOwner, code)

    fun activeCodes(): List<MdEventCode> = MdEventCode.values().filter { isActive(it) }

    fun now(): DateTime = timeUseCase.now()

    private fun save(type: duty.DutyStatus, time: DateTime) {
        val vehicleId = sessionDataUseCase.vehicleId().takeIf { it > 0L }
        eldEventsRepository.save(
            EventEntity(
                timestamp = time.millis,
                type = type,
                vehicleId = vehicleId,
                driverId = sessionDataUseCase.driverId(),
                accumulatedVehicleMiles = eldDataUseCase.odometer(),
                elapsedEngineHours = eldDataUseCase.engineHours(),
            )
        )
    }

    companion object {
        /** Compliance malfunctions and the adapter-side diagnostics belong to the vehicle's ELD. */
        fun ownerOf(code: MdEventCode): EventOwner = when (code) {
            MdEventCode.MissingRequiredDataElementsDiagnostic,
            MdEventCode.OtherDiagnostic -> EventOwner.DriverOwner
            else -> EventOwner.VehicleOwner
        }
    }
}
