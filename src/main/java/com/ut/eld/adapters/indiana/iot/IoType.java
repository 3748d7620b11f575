/*
 * Declares the IoType enum with two constants, BLE and SPP.
 */
package com.ut.eld.adapters.indiana.iot;

public enum IoType {
    BLE,
    SPP,
}
