package unidentifiedmd

import com.ut.eld.api.model.UnidentifiedDrivingEvent

/**
 * Unidentified driving records diagnostic (5): logged while unassigned driving adds up to 30
 * minutes within 24 hours, cleared once it drops to 15 minutes or less within 7 days.
 */
interface UnidentifiedMdEventUseCase {
    fun update(events: List<UnidentifiedDrivingEvent>)
}
