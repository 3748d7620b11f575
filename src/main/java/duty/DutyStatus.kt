package duty

/**
 * Type of a recorded event. Stored by name in the events table.
 */
enum class DutyStatus {
    DutyOff,
    DutyOffPersonalConveyance,
    DutyOn,
    DutyOnYardMoves,
    DutyDriving,
    IntermediateLocation,
    EnginePowerOn,
    EnginePowerOff,
    AdverseDrivingConditions,
    SessionLogoff,
    Undefined,
}
