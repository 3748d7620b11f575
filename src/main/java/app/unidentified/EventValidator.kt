package app.unidentified

import com.ut.eld.api.model.UnidentifiedDrivingEventDto

/**
 * Interface for validating unidentified driving events
 */
interface EventValidator {
    /**
     * Validates a list of unidentified driving events
     * @param items List of events to validate
     * @return List of valid events only
     */
    fun validate(items: List<UnidentifiedDrivingEventDto>): List<UnidentifiedDrivingEventDto>
}
