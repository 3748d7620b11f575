/*
 * Maps the numeric event code of a WirelessLink history record to a RecordEventType: codes 1
 * through 9 each name one kind, and any other value, 0 included, becomes NA.
 */
package records

/** The event byte of a WirelessLink history record. */
object EventState {
    @JvmStatic
    fun parse(value: Int): RecordEventType = when (value) {
        1 -> RecordEventType.PowerOn
        2 -> RecordEventType.StartEngine
        3 -> RecordEventType.StartDriving
        4 -> RecordEventType.Driving
        5 -> RecordEventType.Periodic
        6 -> RecordEventType.StopDriving
        7 -> RecordEventType.StopEngine
        8 -> RecordEventType.NewVin
        9 -> RecordEventType.NewTime
        else -> RecordEventType.NA
    }
}
