package duty

/**
 * Type of a recorded event. Stored by name in the events table.
 */
enum class DutyStatus {
    DutyOff,
    DutyOffPersonalConveyance,
    DutySleeper,
    DutyOn,
    DutyOnYardMoves,
    DutyDriving,
    IntermediateLocation,
    EnginePowerOn,
    EnginePowerOff,
    AdverseDrivingConditions,
    SessionLogoff,
    Undefined,
    // Malfunction and data diagnostic events (ELD event type 7), one logged/cleared pair per
    // com.ut.eld.md.model.MdEventCode; app.md.MdEventCodeMapper maps code <-> type.
    MdPowerComplianceLogged,
    MdPowerComplianceCleared,
    MdEngineSynchronizationComplianceLogged,
    MdEngineSynchronizationComplianceCleared,
    MdTimingComplianceLogged,
    MdTimingComplianceCleared,
    MdPositioningComplianceLogged,
    MdPositioningComplianceCleared,
    MdDataRecordingComplianceLogged,
    MdDataRecordingComplianceCleared,
    MdDataTransferComplianceLogged,
    MdDataTransferComplianceCleared,
    MdOtherMalfunctionLogged,
    MdOtherMalfunctionCleared,
    MdPowerDataDiagnosticLogged,
    MdPowerDataDiagnosticCleared,
    MdEngineSynchronizationDiagnosticLogged,
    MdEngineSynchronizationDiagnosticCleared,
    MdMissingRequiredDataElementsDiagnosticLogged,
    MdMissingRequiredDataElementsDiagnosticCleared,
    MdDataTransferDiagnosticLogged,
    MdDataTransferDiagnosticCleared,
    MdUnidentifiedDrivingRecordsDiagnosticLogged,
    MdUnidentifiedDrivingRecordsDiagnosticCleared,
    MdOtherDiagnosticLogged,
    MdOtherDiagnosticCleared,
    ;

    companion object {
        /** The status stored under [value] (its name), Undefined for any other value. */
        fun fromValue(value: String): DutyStatus = values().firstOrNull { it.name == value } ?: Undefined
    }
}
