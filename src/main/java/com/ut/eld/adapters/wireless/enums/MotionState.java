/*
 * Five state constants; each ordinal is fixed by its place in the declaration order.
 */
package com.ut.eld.adapters.wireless.enums;

public enum MotionState {
    InMotion,
    Motionless,
    EngineON,
    EngineOFF,
    Unknown
}
