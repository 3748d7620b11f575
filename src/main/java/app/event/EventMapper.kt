package app.event

import app.event.model.DutyEvent
import app.event.model.EventDto
import event.EventEntity
import identification.DriverIdentification
import com.ut.eld.shared.DateTimeUtil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Converts stored events to the domain model and to the events/log request item. The timestamp
 * is read as epoch milliseconds in UTC; a null vehicleId becomes -1.
 */
object EventMapper {

    fun toDomain(entity: EventEntity): DutyEvent = DutyEvent(
        id = entity.id,
        time = DateTime(entity.timestamp, DateTimeZone.UTC),
        status = entity.type,
        driverId = entity.driverId,
        vehicleId = entity.vehicleId ?: -1L,
        odometer = entity.accumulatedVehicleMiles,
        engineHours = entity.elapsedEngineHours,
        coordinates = entity.coordinates,
        textLocation = entity.locationDescription,
        notes = entity.notes,
        isSynced = entity.isSynced,
        serverId = entity.serverEventId,
        driverIdentification = entity.driverIdentification,
    )

    fun toEntity(event: DutyEvent): EventEntity = EventEntity(
        id = event.id,
        serverEventId = event.serverId,
        timestamp = event.time.millis,
        type = event.status,
        vehicleId = event.vehicleId.takeIf { it > 0 },
        driverId = event.driverId,
        accumulatedVehicleMiles = event.odometer,
        elapsedEngineHours = event.engineHours,
        coordinates = event.coordinates,
        locationDescription = event.textLocation,
        notes = event.notes,
        isSynced = event.isSynced,
        driverIdentification = event.driverIdentification,
    )

    fun toNetwork(entity: EventEntity): EventDto = EventDto(
        status = entity.type.name,
        time = DateTimeUtil.dateTimeToUtcString(DateTime(entity.timestamp, DateTimeZone.UTC)),
        coordinates = entity.coordinates,
        location = entity.locationDescription,
        // Notes are cut to 60 characters, as the server keeps them.
        notes = entity.notes.take(60),
        odometer = entity.accumulatedVehicleMiles?.takeIf { it > 0.0 }?.toString() ?: "",
        engineHours = entity.elapsedEngineHours?.takeIf { it > 0.0 }?.toString() ?: "",
        vehicleId = entity.vehicleId?.toString() ?: "",
        // A negative driver id is dropped only for events assumed from an unidentified driver.
        driverId = entity.driverId
            .takeUnless { it < 0L && entity.driverIdentification == DriverIdentification.AssumedFromUnidentifiedDriver }
            ?.toString() ?: "",
    )
}
