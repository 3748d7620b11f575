/*
 * Ten-value enum naming the kind of event an EldRecord carries.
 */
package com.ut.eld.records;

public enum RecordType {
    NA,
    PowerOn,
    StartEngine,
    StartDriving,
    Driving,
    Periodic,
    StopDriving,
    StopEngine,
    NewVin,
    NewTime
}
