package duty

import androidx.annotation.StringRes
import com.ut.eld.EldEventType
import com.ut.eld.R

/**
 * How screens name the duty statuses: the claim screen (package duty) and the offline report
 * (imported as eventtype.EventTypeLabels) use this one object.
 */
object EventTypeLabels {

    /** The log's type of [status]; NA for an event that is no duty status. */
    fun toEventType(status: DutyStatus): EldEventType = EldEventType.of(status)

    @StringRes
    fun labelRes(status: DutyStatus): Int = when (status) {
        DutyStatus.DutyDriving -> R.string.ds_driving
        DutyStatus.DutyOnYardMoves -> R.string.on_duty_ym_full
        DutyStatus.DutyOffPersonalConveyance -> R.string.off_duty_pc_full
        DutyStatus.DutyOff -> R.string.state_off_duty
        DutyStatus.DutySleeper -> R.string.state_sleeper
        else -> R.string.on_duty
    }
}
