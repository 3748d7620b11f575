/*
 * Enum of the record kinds stored in EldRecord.type.
 */
package app.record;

public enum RecordType {
    NA, PowerOn, StartEngine, StartDriving, Driving, Periodic, StopDriving, StopEngine, NewVin, NewTime
}
