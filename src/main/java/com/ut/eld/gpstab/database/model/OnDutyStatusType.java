/*
 * Three-value duty status enum: Undefined, OnDuty or OffDuty.
 */
package com.ut.eld.gpstab.database.model;

public enum OnDutyStatusType {
    Undefined,
    OnDuty,
    OffDuty
}
