/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): groups of additional engine
 * parameters that EldManager.EnableAdditionalParameters switches on. Fuel, engine and transmission
 * records are only sent once their group is on.
 */
package com.iosix.eldblelib;

public enum EldParameterTypes {
    FUEL_PARAMETERS,
    ENGINE_PARAMETERS,
    TRANSMISSION_PARAMETERS,
    DIAGNOSTIC_PARAMETERS
}
