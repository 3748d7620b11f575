package com.ut.eld.md.model

/**
 * ELD malfunction (letters) and data diagnostic (digits) codes of the FMCSA rule; [code] is the
 * character the output file and the server carry, [isMalfunction] tells the two kinds apart.
 */
enum class MdEventCode(val code: String, val isMalfunction: Boolean) {
    PowerCompliance("P", true),
    EngineSynchronizationCompliance("E", true),
    TimingCompliance("T", true),
    PositioningCompliance("L", true),
    DataRecordingCompliance("R", true),
    DataTransferCompliance("S", true),
    OtherMalfunction("O", true),
    PowerDataDiagnostic("1", false),
    EngineSynchronizationDiagnostic("2", false),
    MissingRequiredDataElementsDiagnostic("3", false),
    DataTransferDiagnostic("4", false),
    UnidentifiedDrivingRecordsDiagnostic("5", false),
    OtherDiagnostic("6", false);

    companion object {
        fun fromCode(code: String?): MdEventCode? = values().firstOrNull { it.code == code }
    }
}
