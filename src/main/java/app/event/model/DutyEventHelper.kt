package app.event.model

import duty.DutyStatus

/** Groups of event types the repositories query by. */
object DutyEventHelper {

    /** The duty statuses a driver is in (a status lasts until the next one). */
    fun dutyStatusTypes(): Array<DutyStatus> = arrayOf(
        DutyStatus.DutyOff,
        DutyStatus.DutyOffPersonalConveyance,
        DutyStatus.DutySleeper,
        DutyStatus.DutyOn,
        DutyStatus.DutyOnYardMoves,
        DutyStatus.DutyDriving,
    )

    /** Types whose last occurrence before a range tells the status the range starts in. */
    fun baseTypes(): List<DutyStatus> = dutyStatusTypes().toList()

    fun isDriving(status: DutyStatus?): Boolean = status == DutyStatus.DutyDriving

    /** Off duty, sleeper berth, on duty or driving: the main statuses (PC and YM are special ones). */
    fun isMainStatus(status: DutyStatus?): Boolean = status == DutyStatus.DutyOff || status == DutyStatus.DutySleeper ||
        status == DutyStatus.DutyOn || status == DutyStatus.DutyDriving

    /** Personal conveyance or yard moves. */
    fun isSpecialStatus(status: DutyStatus?): Boolean = isPersonalConveyance(status) || isYardMoves(status)

    fun isPersonalConveyance(status: DutyStatus?): Boolean = status == DutyStatus.DutyOffPersonalConveyance

    fun isYardMoves(status: DutyStatus?): Boolean = status == DutyStatus.DutyOnYardMoves
}
