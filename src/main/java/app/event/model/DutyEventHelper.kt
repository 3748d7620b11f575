package app.event.model

import duty.DutyStatus

/** Groups of event types the repositories query by. */
object DutyEventHelper {

    /** The duty statuses a driver is in (a status lasts until the next one). */
    fun dutyStatusTypes(): Array<DutyStatus> = arrayOf(
        DutyStatus.DutyOff,
        DutyStatus.DutyOffPersonalConveyance,
        DutyStatus.DutyOn,
        DutyStatus.DutyOnYardMoves,
        DutyStatus.DutyDriving,
    )

    /** Types whose last occurrence before a range tells the status the range starts in. */
    fun baseTypes(): List<DutyStatus> = dutyStatusTypes().toList()

    fun isDriving(status: DutyStatus?): Boolean = status == DutyStatus.DutyDriving
}
