/*
 * Declares the EStats enum: ODOMETER, SPEED, RPM and ENGINE_HOURS.
 */
package com.ut.eld.adapters.indiana.iot;

public enum EStats {
    ODOMETER,
    SPEED,
    RPM,
    ENGINE_HOURS
}
