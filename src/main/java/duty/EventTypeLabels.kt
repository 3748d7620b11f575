package duty

import com.ut.eld.EldEventType

/** How screens name an event's type. */
object EventTypeLabels {

    /** The type of event that [status] records. */
    fun toEventType(status: DutyStatus): EldEventType = EldEventType.of(status)
}
