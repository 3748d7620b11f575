package com.ut.eld.shared

import com.ut.eld.EldEventType

/** Names of duty statuses as the logs print them. */
interface DrivingStatusUtil {

    /** The status as the Log tab names it (OFF, SB, D, ON, OFF (PC), ON (YM)); other events keep their type's name. */
    fun getTruncatedStatusName(type: EldEventType): String = when (type) {
        EldEventType.OffDuty -> "OFF"
        EldEventType.Sleeper -> "SB"
        EldEventType.Driving -> "D"
        EldEventType.OnDuty -> "ON"
        EldEventType.PersonalConveyance -> "OFF (PC)"
        EldEventType.YardMoves -> "ON (YM)"
        else -> type.name
    }
}
