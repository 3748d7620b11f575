/*
 * Three-value enum for truck motion: driving, idle or not applicable.
 */
package com.ut.eld.enums;

public enum TruckState {
    DRIVING,
    IDLE,
    NA
}
