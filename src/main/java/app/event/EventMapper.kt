/*
 * Maps stored event entities to the domain event and to the network payload. EventMapper only
 * forwards to these two extension functions, which share no state.
 */
package app.event

import app.event.model.DutyEvent
import app.event.model.EventDto
import com.ut.eld.NotesFieldChecker
import event.EventEntity
import identification.DriverIdentification
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The timestamp is read as epoch milliseconds in UTC. A null vehicleId becomes -1 and a null
 * distance becomes 0.0.
 */
fun EventEntity.toDomain(): DutyEvent = DutyEvent(
    id = id,
    uniqueId = serverEventId,
    dateTime = DateTime(timestamp, DateTimeZone.UTC),
    type = type,
    status = status,
    vehicleId = vehicleId ?: -1L,
    origin = origin,
    odometer = accumulatedVehicleMiles,
    engineHours = elapsedEngineHours,
    coordinates = coordinates,
    locationDescription = locationDescription,
    distanceSinceLastValidMiles = distanceSinceLastValidMiles ?: 0.0,
    notes = notes,
    sequenceId = sequenceId,
    malfunctionStatus = malfunction,
    driverId = driverId,
    eventCode = eventCode,
    manualLogIndicator = manualLogIndicator,
    driverIdentification = driverIdentification,
)

/**
 * The time is written as UTC text with no zone suffix. Odometer or hours that are null, zero or
 * negative are sent as null, so 1234.5 stays and 0.0 becomes null.
 */
fun EventEntity.toNetwork() = EventDto(
    id = this.id,
    dateTime = DateTime(this.timestamp, DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS"),
    type = this.type.name,
    vehicleId = this.vehicleId,
    odometer = (accumulatedVehicleMiles ?: 0.0).let { if (it <= 0.0) null else it },
    hours = (elapsedEngineHours ?: 0.0).let { if (it <= 0.0) null else it },
    origin = this.origin.name,
    coordinates = this.coordinates,
    locationDescription = this.locationDescription,
    distanceSinceLastValid = this.distanceSinceLastValidMiles,
    notes = if (notes.length > NotesFieldChecker.MAX_NOTES_LENGTH) notes.substring(0, NotesFieldChecker.MAX_NOTES_LENGTH) else notes,
    sequenceId = this.sequenceId,
    malfunction = this.malfunction,
    driverId = driverId.let {
        // A negative driver id on an event assumed from the unidentified driver is sent as null;
        // any other id passes through unchanged.
        if (it < 0L && driverIdentification == DriverIdentification.AssumedFromUnidentifiedDriver) {
            return@let null
        }
        it
    }
)

/** The mappings under the names EventRepositoryImpl calls them by. */
object EventMapper {
    fun toDomain(entity: EventEntity): DutyEvent = entity.toDomain()
    fun toNetwork(entity: EventEntity): EventDto = entity.toNetwork()
}
