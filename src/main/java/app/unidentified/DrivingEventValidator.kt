package app.unidentified

import com.ut.eld.api.model.UnidentifiedDrivingEventDto
import com.ut.eld.view.Loggable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.event.EventRepository
import java.util.concurrent.TimeUnit

/**
 * Validates unidentified driving events before they are processed
 * Single Responsibility: Only validates event records
 *
 * @property eventsRepository Repository providing access to existing events for overlap checking
 */
class DrivingEventValidator(
    private val eventsRepository: EventRepository
) : EventValidator, Loggable {

    companion object {
        // Shortest accepted duration of an unidentified driving event
        private val MIN_VALID_DURATION_MS = TimeUnit.MINUTES.toMillis(1L)
    }

    /**
     * Validates all events in the list and returns only valid records
     *
     * @param items List of events to validate
     * @return List of events that passed validation
     */
    override fun validate(items: List<UnidentifiedDrivingEventDto>): List<UnidentifiedDrivingEventDto> =
        items.filter { isValid(it) }

    /**
     * Validates a single event record
     * Checks for common data quality issues that would cause processing problems
     *
     * Validation rules:
     * - Distance must be greater than 0
     * - Vehicle ID must be valid
     * - Odometer values must fit in Int32
     * - Start and end times must be valid and non-zero
     * - Duration must be at least 1 minute
     * - No overlap with existing driving events
     *
     * @param item The event to validate
     * @return true if event is valid, false otherwise
     */
    private fun isValid(item: UnidentifiedDrivingEventDto): Boolean {
        // The rules are checked in order, and only the first failure is logged. Only an item
        // passing all of them reaches the database overlap query.
        val errorMessage = when {
            item.distance <= 0 ->
                "isValid: distance is 0 or less than 0 "

            item.vehicleInternalId <= 0 ->
                "isValid: invalid record with no vehicle id: $item"

            // The odometer limit is Int.MAX_VALUE, 2,147,483,647.
            item.odometerStart > Int.MAX_VALUE || item.odometerEnd > Int.MAX_VALUE ->
                "isValid: odometerStart[${item.odometerStart}] or odometerEnd[${item.odometerEnd}]  is grater then Int.MAX_VALUE"

            // Times of zero or below are rejected here. An end earlier than the start gives a
            // negative duration, which the next rule also rejects.
            item.startTime <= 0 ||item.endTime <= 0 ->
                "isValid: start or end time is invalid"

            // An item lasting exactly 60,000 ms passes, while one lasting 59,999 ms is rejected.
            item.endTime - item.startTime < MIN_VALID_DURATION_MS ->
                "isValid: event duration is less than MAX_VALID_DURATION_MINUTES"

            else ->
                return doesNotOverlapDriving(item)
        }

        logToFile(errorMessage)
        return false
    }

    /**
     * Checks if an event overlaps with any existing driving events
     * Queries the database for existing driving events within the event's time range
     *
     * @param item The event to check for overlap
     * @return true if event does not overlap with existing events, false otherwise
     */
    private fun doesNotOverlapDriving(item: UnidentifiedDrivingEventDto): Boolean {
        var isValid = true
        val drivingRecords = eventsRepository
            .getTimeSpans(item.startTime, item.endTime)
        logToFile("isValid. DB query of driving size ${drivingRecords.size} in range ${DateTime(item.startTime, DateTimeZone.UTC)} <=> ${DateTime(item.endTime, DateTimeZone.UTC)}")
        // If getTimeSpans returns nothing, the item stays valid. Span bounds are inclusive. The
        // first span that matches a rule marks the item invalid and ends the loop.
        for (pair in drivingRecords) {
            val pairRange = pair.first.millis..pair.second.millis
            if (pairRange.start <= item.startTime && item.startTime <= pairRange.endInclusive) {
                logToFile("isValid: startTime in pairRange -> ${DateTime(item.startTime, DateTimeZone.UTC)} RG: ${pair.first} => ${pair.second}")
                isValid = false
            }
            if (isValid && pairRange.start <= item.endTime && item.endTime <= pairRange.endInclusive) {
                logToFile("isValid: endTime in pairRange -> ${DateTime(item.endTime, DateTimeZone.UTC)} RG: ${pair.first} => ${pair.second}")
                isValid = false
            }
            if (item.startTime > pair.second.millis && item.endTime < pair.second.millis) {
                logToFile("isValid: startTime INSIDE range -> ${DateTime(item.startTime, DateTimeZone.UTC)} RG: ${pair.first} => ${pair.second}")
                isValid = false
            }
            // This flags an item that starts at or before the span's end and ends at or after it.
            // For example, span 10:00–11:00 and item 09:00–12:00 covers the whole span without
            // either endpoint falling inside it.
            if (isValid && item.startTime <= pair.second.millis && item.endTime >= pair.second.millis) {
                logToFile("isValid: startTime BELOW UNDER EQUAL range -> ${DateTime(item.startTime, DateTimeZone.UTC)} RG: ${pair.first} => ${pair.second}")
                isValid = false
            }
            if (!isValid) {
                break
            }
        }
        return isValid
    }
}
