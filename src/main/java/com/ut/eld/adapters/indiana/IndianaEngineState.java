/*
 * Declares the IndianaEngineState enum: EngineON, EngineOFF and Unknown.
 */
package com.ut.eld.adapters.indiana;

public enum IndianaEngineState {
    EngineON,
    EngineOFF,
    Unknown
}
