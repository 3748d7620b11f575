package malfunction

import com.ut.eld.md.model.MdEventCode
import org.joda.time.DateTime

/** Malfunction/diagnostic history: each logged code with the time it was cleared, newest first. */
interface MdEventsListUseCase {
    /** Items that were active at some time within the last [days] days. */
    fun list(days: Int = 8): List<MdEventItem>
}

data class MdEventItem(val code: MdEventCode, val loggedAt: DateTime, val clearedAt: DateTime?) {
    val isActive: Boolean get() = clearedAt == null
}
