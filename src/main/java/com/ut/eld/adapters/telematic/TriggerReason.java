/*
 * Declares the TriggerReason enum: EngineOn, EngineOff, Intermediate and Alert.
 */
package com.ut.eld.adapters.telematic;

public enum TriggerReason {
    EngineOn,
    EngineOff,
    Intermediate,
    Alert
}
