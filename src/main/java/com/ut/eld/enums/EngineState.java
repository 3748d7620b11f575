/*
 * Engine power state whose getEventType maps PowerOff and PowerOn to the matching ELD event types,
 * and NA to null.
 */
package com.ut.eld.enums;

import androidx.annotation.Nullable;

import com.ut.eld.EldEventType;

public enum EngineState {
    NA("NA"),
    POWER_OFF("PowerOff"),
    POWER_ON("PowerOn");

    private final String name;

    EngineState(String name) {
        this.name = name;
    }

    @Nullable
    public EldEventType getEventType() {
        if (this == NA) {
            return null;
        }
        return this == POWER_OFF ? EldEventType.EnginePowerOff : EldEventType.EnginePowerOn;
    }

    @Override
    public String toString() {
        return name;
    }
}
