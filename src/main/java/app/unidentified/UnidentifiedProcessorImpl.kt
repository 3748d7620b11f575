/*
 * Turns a batch of unidentified driving records into duty events. The validator filters the batch,
 * and each surviving record becomes a driving event at its start and an on-duty event at its end.
 * The events are inserted into the event repository, followed by a blocking sync. Driver id and
 * vehicle name come from the current session, while vehicle id, odometer, engine hours and
 * coordinates come from the record. Log messages carry an [UNIDENTIFIED] prefix.
 */
package app.unidentified

import com.ut.eld.api.model.UnidentifiedDrivingEventDto
import com.ut.eld.view.Loggable
import identification.DriverIdentification
import duty.DutyStatus
import duty.EventCategory
import app.event.model.DutyEvent
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.event.EventRepository
import sessiondata.SessionDataUseCase

class UnidentifiedProcessorImpl(
    private val sessionDataUseCase: SessionDataUseCase,
    private val validator: EventValidator,
    private val eldEventsRepository: EventRepository
) : UnidentifiedProcessor, Loggable {

    /**
     * Emits two events per record in start-then-end order, so n valid records yield 2n events; for
     * example, 3 records give 6.
     */
    private fun mapToEvents(items: List<UnidentifiedDrivingEventDto>): List<DutyEvent> {
        val events = mutableListOf<DutyEvent>()
        for (item in items) {
            events.add(buildEvent(item, true))
            events.add(buildEvent(item, false))
        }

        return events
    }

    private fun buildEvent(item: UnidentifiedDrivingEventDto, isStart: Boolean): DutyEvent {
        val date = if (isStart) item.startTime else item.endTime
        val dateStartTime = DateTime(date, DateTimeZone.UTC)
        val dutyStatus = if (isStart) DutyStatus.DutyDriving else DutyStatus.DutyOn
        val id = sessionDataUseCase.currentDriverId()
        val driverOrigin = DriverIdentification.AssumedFromUnidentifiedDriver

        val odometer = if (isStart) item.odometerStart else item.odometerEnd
        val engineHours = if (isStart) item.engineHoursStart else item.engineHoursEnd
        val coordinates = if (isStart) item.coordinatesStart else item.coordinatesEnd
        val vehicleName = sessionDataUseCase.currentVehicleName()

        // A record with empty coordinates on this side is marked NoLocation, and any non-empty
        // value is marked Ok.
        val category = if (coordinates.isNotEmpty()) EventCategory.Ok else EventCategory.NoLocation

        return DutyEvent(
            id = 0,
            dateTime = dateStartTime,
            status = dutyStatus,
            driverId = id,
            sessionId = -1,
            vehicleId = item.vehicleInternalId,
            odometer = odometer,
            engineHours = engineHours,
            category = category,
            coordinates = coordinates,
            fuelData = "",
            fuel = -1.0,
            otherData = "",
            vehicleName = vehicleName,
            isUnidentifiedDriver = true,
            driverIdentification = driverOrigin
        )
    }

    override fun process(items: List<UnidentifiedDrivingEventDto>): UnidentifiedProcessor.ProcessResult {
        // Returns NoEvents when validation leaves nothing, including for an empty input list;
        // nothing is inserted or synced in that case.
        val validRecords = validator.validate(items)
        log("process: valid ${validRecords.size} out of ${items.size}")
        if (validRecords.isNotEmpty()) {
            val mappedRecords = mapToEvents(validRecords)
            mappedRecords.forEach {
                logToFile("mapped item: $it")
            }
            eldEventsRepository.insertAll(*mappedRecords.toTypedArray())
            log("process: insert done")
            // runBlocking holds the calling thread until the sync returns, so Synced is reported
            // only after the sync has finished.
            runBlocking { eldEventsRepository.sync() }
            log("process: sync done")

            return UnidentifiedProcessor.ProcessResult.Synced
        }

        return UnidentifiedProcessor.ProcessResult.NoEvents
    }

    override fun log(msg: String) = super<Loggable>.log("[UNIDENTIFIED]: $msg")

    override fun logToFile(msg: String) = super<Loggable>.logToFile("[UNIDENTIFIED]: $msg")
}
